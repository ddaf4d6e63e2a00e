/*
 * Eagerly created singleton that turns a version.xml stream into an UpdateInfo and queues the
 * offered APK for download. getUpdateInfo returns null rather than throwing: any exception while
 * parsing, a root other than update, or a missing versionCode or url all give null. sendRequest
 * takes the context from App, so it needs no screen, and hands the file to the system
 * DownloadManager, which downloads it and shows a notification.
 */
package com.velrono.taoquanla.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.velrono.taoquanla.App;
import com.velrono.taoquanla.R;
import com.velrono.taoquanla.entity.bean.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 应用升级：解析 version.xml，用系统下载管理器下载新的 APK
 */
public class AppUpgradeUtil {

    private static final String TAG = "AppUpgradeUtil";
    private static final AppUpgradeUtil instance = new AppUpgradeUtil();

    private AppUpgradeUtil() {
    }

    public static AppUpgradeUtil getInstance() {
        return instance;
    }

    /**
     * 解析 &lt;update&gt;&lt;versionCode&gt;2&lt;/versionCode&gt;&lt;url&gt;…&lt;/url&gt;&lt;/update&gt;，
     * 不是这样的文件时返回 null
     */
    public UpdateInfo getUpdateInfo(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            // nextTag skips the prolog and whitespace to reach the root start tag, so the name
            // check sees the first element; a JSON body throws here and ends in the catch.
            parser.nextTag();
            if (!"update".equals(parser.getName())) {
                return null;
            }
            Integer versionCode = null;
            String url = null;
            // Scans the whole document, so versionCode and url match at any depth, and a later
            // duplicate overwrites an earlier one.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("versionCode".equals(parser.getName())) {
                    // A non-numeric value throws NumberFormatException, which the catch turns into
                    // null.
                    versionCode = Integer.parseInt(parser.nextText().trim());
                } else if ("url".equals(parser.getName())) {
                    url = parser.nextText().trim();
                }
            }
            // An empty url counts as missing; the tests' NEWER document passes and gives
            // versionCode 2.
            if (versionCode == null || TextUtils.isEmpty(url)) {
                return null;
            }
            return new UpdateInfo(versionCode, url);
        } catch (Exception e) {
            Dlog.E(TAG, e.toString());
            return null;
        }
    }

    /**
     * 通过系统下载管理器下载新版本 APK 到公共下载目录，下载进度显示在通知栏
     */
    public void sendRequest(UpdateInfo updateInfo) {
        Context context = App.getInstance();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getUrl()));
        request.setTitle(context.getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The version is part of the file name, for example taoquanla-2.apk, so each version gets
        // a name of its own.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "taoquanla-" + updateInfo.getVersionCode() + ".apk");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
