// Stand-in for the host app's plug-in SDK (not served): JSON conversion on Gson.
package com.cyrotec.app.mass.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonHelper {
    private static final Gson gson = new Gson();

    /**
     * A mutable list of the array's items; null or empty text gives an empty list.
     */
    public static <T> List<T> json2list(String json, Class<T[]> arrayClass) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, arrayClass)));
    }

    public static <T> T json2obj(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String obj2json(Object obj) {
        return gson.toJson(obj);
    }
}
