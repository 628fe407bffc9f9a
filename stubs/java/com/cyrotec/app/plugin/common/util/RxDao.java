// Stand-in for the host plug-in SDK's RxDao: emits the host's implementation of a DAO interface on the io scheduler.
package com.cyrotec.app.plugin.common.util;

import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RxDao {

    public static <T> Observable<T> create(Class<T> clazz) {
        return Observable.fromCallable(() -> ImplFactory.getImpl(clazz)).subscribeOn(Schedulers.io());
    }
}
