// Stand-in for the host app's API callback: completedResponse on the main thread, failedResponse when the call fails.
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.apache.http.Header;

public abstract class APICallback<T extends IAPIResponse> {

    public abstract void completedResponse(IAPIRequest request, T response);

    public void failedResponse(int errorNo, String errString, Header[] headers) {
    }
}
