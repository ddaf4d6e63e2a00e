/*
 * Turns any object into JSON through one shared Gson instance, which Gson allows to be used across
 * threads.
 */
package com.velrono.taoquanla.util;

import com.google.gson.Gson;

/**
 * Gson 工具
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String obj2String(Object object) {
        return gson.toJson(object);
    }
}
