/*
 * Singleton whose appExit asks the system ActivityManager to kill this app's background processes
 * by package name. It does nothing when the service is unavailable.
 */
package com.velrono.taoquanla.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 应用退出管理
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * 通过系统的 ActivityManager 结束本应用的进程
     */
    public void appExit(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.killBackgroundProcesses(context.getPackageName());
        }
    }
}
