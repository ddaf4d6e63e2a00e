/*
 * Reads the installed versionCode from the package manager; a failed lookup is logged and reported
 * as 0, which is lower than any positive version.
 */
package com.velrono.taoquanla.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 安装包信息
 */
public class ApkUtil {

    /**
     * 已安装的 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Dlog.E("ApkUtil", e.toString());
            return 0;
        }
    }
}
