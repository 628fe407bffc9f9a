// Stand-in for the host plug-in SDK's RxAPI: a request's parsed response as an Observable (on the io scheduler), an error when the call fails.
package com.cyrotec.app.plugin.common.util;

import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;

import java.io.IOException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RxAPI {

    public static <T extends IAPIResponse> Observable<T> fetch(YmtRequest<T> request) {
        return Observable.fromCallable(() -> {
            T response = API.fetchSynchronized(request);
            if (response == null) {
                throw new IOException("Request failed: " + request.getClass().getName());
            }
            return response;
        }).subscribeOn(Schedulers.io());
    }
}
