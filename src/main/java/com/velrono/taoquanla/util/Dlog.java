/*
 * Error logging that only writes when the build flag LOG_DEBUG is on; callers still build the
 * message string when it is off.
 */
package com.velrono.taoquanla.util;

import android.util.Log;

import com.velrono.taoquanla.BuildConfig;

/**
 * 日志，只在 BuildConfig.LOG_DEBUG 打开时输出
 */
public class Dlog {

    public static void E(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
