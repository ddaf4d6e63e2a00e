/*
 * Immutable pair that AppUpgradeUtil.getUpdateInfo builds from version.xml: the offered
 * versionCode and the APK URL that sendRequest downloads.
 */
package com.velrono.taoquanla.entity.bean;

import com.velrono.taoquanla.base.BaseBean;

/**
 * 升级信息：version.xml 里的版本号和 APK 地址
 */
public class UpdateInfo extends BaseBean {

    private int versionCode;
    private String url;

    public UpdateInfo(int versionCode, String url) {
        this.versionCode = versionCode;
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
