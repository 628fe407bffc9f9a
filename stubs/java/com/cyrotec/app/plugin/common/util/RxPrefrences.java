// Stand-in for the host app's plug-in SDK (not served): SharedPreferences read as Observables.
package com.cyrotec.app.plugin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.app.plugin.common.YmtPluginApp;

import rx.Observable;

public class RxPrefrences {
    private final SharedPreferences preferences;

    private RxPrefrences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Works on the app's SharedPreferences file of that name.
     */
    public static RxPrefrences create(String name) {
        return new RxPrefrences(YmtPluginApp.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Reads the value when subscribed; emits null for a missing key.
     */
    public Observable<String> getString(final String key) {
        return Observable.fromCallable(() -> preferences.getString(key, null));
    }

    public RxPrefrences put(String key, String value) {
        preferences.edit().putString(key, value).commit();
        return this;
    }

    public RxPrefrences put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
        return this;
    }

    public RxPrefrences put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
        return this;
    }
}
