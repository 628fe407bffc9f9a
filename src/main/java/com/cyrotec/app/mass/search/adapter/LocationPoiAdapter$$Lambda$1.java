package com.cyrotec.app.mass.search.adapter;

import android.view.View;

import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.rxbus.RxEvents;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener that carries only the row position; it keeps no reference to the adapter or the
 * item.
 */
final  class LocationPoiAdapter$$Lambda$1 implements View.OnClickListener {
    private final int position;
    private static JoinPoint.StaticPart pointcut;

    static {
        initPointcut();
    }

    private LocationPoiAdapter$$Lambda$1(int position) {
        this.position = position;
    }

    /**
     * Called once per bind, so each row gets its own listener for its current position.
     */
    public static View.OnClickListener create(int position) {
        return new LocationPoiAdapter$$Lambda$1(position);
    }

    private static void initPointcut() {
        Factory factory = new Factory("<Unknown>", LocationPoiAdapter$$Lambda$1.class);
        pointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.adapter.LocationPoiAdapter$$Lambda$1", "android.view.View", "arg0", "", "void"), 0);
    }

    static final void executeClick(LocationPoiAdapter$$Lambda$1 listener, View view, JoinPoint joinPoint) {
        // Subscribers to "selectedSearchLocation" get the adapter position, not the PoiInfo, and
        // must resolve it against the same list.
        RxEvents.getInstance().post("selectedSearchLocation", listener.position);
    }

    static final void handleClick(LocationPoiAdapter$$Lambda$1 listener, View view, JoinPoint joinPoint) {
        EventHandler handler = EventHandler.aspectOf();
        Object[] closureArgs = new Object[]{listener, view, joinPoint};
        handler.onInteractionEvent((new LocationPoiAdapter$$Lambda$1$AjcClosure1(closureArgs)).linkClosureAndJoinPoint(69648));
    }

    // The click is routed through the EventHandler aspect, which logs it before posting the selection.
    public void onClick(View view) {
        try {
            // A join point is made per click; the chain runs logClick, then handleClick, then
            // executeClick.
            JoinPoint joinPoint = Factory.makeJP(pointcut, this, this, view);
            EventHandler handler = EventHandler.aspectOf();
            Object[] closureArgs = new Object[]{this, view, joinPoint};
            handler.logClick((new LocationPoiAdapter$$Lambda$1$AjcClosure3(closureArgs)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
