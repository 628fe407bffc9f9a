/*
 * Application class for the search plugin that publishes itself as a static singleton and, after
 * the base handling, passes each config update on to the category refresh.
 */
package com.cyrotec.app.mass.search;

import com.cyrotec.app.mass.search.manager.ConfigUpdateManager;
import com.cyrotec.app.plugin.common.YmtPluginApp;
import com.cyrotec.app.plugin.common.entity.UpdateConfigVersionEntity;

public class SearchApp extends YmtPluginApp {
    public static SearchApp instance;

    public static SearchApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set only after super.onCreate, so getInstance returns null until this line has
        // run.
        instance = this;
    }

    @Override
    protected void onConfigUpdate(UpdateConfigVersionEntity updateConfigVersion) {
        super.onConfigUpdate(updateConfigVersion);
        ConfigUpdateManager.updateCategoriesIfNewer(updateConfigVersion);
    }
}
