// Stand-in for the host app's plug-in SDK (not served): the host's dialogs.
package com.cyrotec.app.plugin.common.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PopupViewManager {
    private static final PopupViewManager instance = new PopupViewManager();

    public static PopupViewManager getInstance() {
        return instance;
    }

    public void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                  String negativeText, DialogInterface.OnClickListener negativeListener,
                                  String positiveText, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }
}
