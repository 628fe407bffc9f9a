// Stand-in for the host app's plug-in SDK (not served): analytics; each event is written to the log.
package com.cyrotec.app.util;

import android.util.Log;

import java.util.Arrays;

public class StatServiceUtil {
    private static final String TAG = "StatServiceUtil";

    public static void trackEventV5(String event, String action, String label, String key, String value) {
        Log.d(TAG, "trackEventV5 " + Arrays.asList(event, action, label, key, value));
    }

    public static void trackEventSingleParam(String event, String key, String value) {
        Log.d(TAG, "trackEventSingleParam " + Arrays.asList(event, key, value));
    }

    public static void trackEventMultiParams(String... params) {
        Log.d(TAG, "trackEventMultiParams " + Arrays.toString(params));
    }
}
