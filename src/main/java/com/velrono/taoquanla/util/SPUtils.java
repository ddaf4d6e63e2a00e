/*
 * Thin wrapper over one private preferences file. Each getInstance call builds a new wrapper
 * around the application context. Writes use apply, so they return at once and reach disk in the
 * background.
 */
package com.velrono.taoquanla.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 文件
 */
public class SPUtils {

    private static final String FILE_NAME = "taoquanla";

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
