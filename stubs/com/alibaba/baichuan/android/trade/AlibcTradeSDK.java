package com.alibaba.baichuan.android.trade;

/**
 * Stand-in for the Alibaba Baichuan trade SDK, which no registry serves: only the member the app
 * calls. The SDK holds nothing here, so there is nothing to release.
 */
public class AlibcTradeSDK {

    public static void destory() {
    }
}
