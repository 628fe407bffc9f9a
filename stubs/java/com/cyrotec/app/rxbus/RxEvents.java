// Stand-in for the host app's plug-in SDK (not served): an event bus keyed by tag.
package com.cyrotec.app.rxbus;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxEvents {
    private static final RxEvents instance = new RxEvents();
    private final Subject<Event, Event> bus = PublishSubject.<Event>create().toSerialized();

    public static RxEvents getInstance() {
        return instance;
    }

    public void post(String tag, Object obj) {
        bus.onNext(new Event(tag, obj));
    }

    private static class Event {
        final String tag;
        final Object obj;

        Event(String tag, Object obj) {
            this.tag = tag;
            this.obj = obj;
        }
    }
}
