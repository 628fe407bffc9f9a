// Stand-in for the host app's plug-in SDK (not served): the shared progress dialog.
package com.cyrotec.app.plugin.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogHelper {
    private static ProgressDialog dialog;

    /**
     * Shows a progress dialog over the activity, replacing one still showing.
     */
    public static void showProgressDialog(Activity activity) {
        dismissDialog();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
