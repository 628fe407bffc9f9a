/*
 * Tags these requests as coming from "common_plugin" at the plugin version taken from
 * BuildConfig.VERSION_CODE, currently 7.
 */
package com.cyrotec.app.mass.search;

import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.plugin.common.YmtPluginRequest;

public class SearchRequest<T extends IAPIResponse> extends YmtPluginRequest<T> {

    @Override
    public String getPluginName() {
        return "common_plugin";
    }

    @Override
    public int getPluginVersion() {
        return BuildConfig.VERSION_CODE;
    }
}
