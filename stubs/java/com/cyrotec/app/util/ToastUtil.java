// Stand-in for the host app's plug-in SDK (not served): short toasts.
package com.cyrotec.app.util;

import android.widget.Toast;

import com.cyrotec.app.plugin.common.YmtPluginApp;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(YmtPluginApp.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
