/*
 * Opens a product or coupon URL in the Alibaba trade SDK's page, hosted by the given activity.
 */
package com.velrono.taoquanla.util;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.AlibcTrade;

/**
 * 百川电商：通过交易 SDK 打开商品或领券页面
 */
public class BcUtil {

    public static void showDetail(Activity activity, String url) {
        AlibcTrade.openByUrl(activity, url);
    }
}
