// Stand-in for the host app's plug-in SDK (not served): display size and unit conversions.
package com.cyrotec.app.mass.util;

import android.content.res.Resources;

import com.cyrotec.app.plugin.common.YmtPluginApp;

public class DisplayUtil {

    public static int px2dip(float pxValue) {
        return (int) (pxValue / resources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The dimension's pixel size as a text size in sp.
     */
    public static float getFontSize(int dimenRes) {
        Resources resources = resources();
        return resources.getDimension(dimenRes) / resources.getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    private static Resources resources() {
        return YmtPluginApp.getApp().getResources();
    }
}
