package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's page opener, which no registry serves: it shows
 * the page as any link is shown, through an ACTION_VIEW intent started from the given activity.
 */
public class AlibcTrade {

    public static void openByUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
