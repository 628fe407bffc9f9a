// Stand-in for the host app's base API response: the body's status; toString() is the body's JSON.
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.google.gson.Gson;

public class YmtResponse implements IAPIResponse {
    public int status;
    /** The raw body, kept by API when the response came from the server. */
    transient String body;

    public boolean isStatusError() {
        return status != 0;
    }

    @Override
    public String toString() {
        return body != null ? body : new Gson().toJson(this);
    }
}
