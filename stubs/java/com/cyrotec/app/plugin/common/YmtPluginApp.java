// Stand-in for the host app's plug-in SDK (not served): the plug-in's Application base.
package com.cyrotec.app.plugin.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrotec.app.plugin.common.entity.UpdateConfigVersionEntity;

public class YmtPluginApp extends Application {
    private static YmtPluginApp app;
    private static Handler handler;

    /**
     * The running application, set in onCreate. The SDK stand-ins use it as their context.
     */
    public static YmtPluginApp getApp() {
        return app;
    }

    /**
     * A handler on the main looper, shared so removeCallbacks cancels what was posted earlier.
     */
    public static Handler getHanler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * Called by the host when it has a new config version for the plug-in.
     */
    public void updateConfig(UpdateConfigVersionEntity updateConfigVersion) {
        onConfigUpdate(updateConfigVersion);
    }

    protected void onConfigUpdate(UpdateConfigVersionEntity updateConfigVersion) {
        Log.d("YmtPluginApp", "config update " + updateConfigVersion);
    }
}
