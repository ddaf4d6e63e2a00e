/*
 * Starts an activity with its extras wrapped under the one key bundle. A context that is not an
 * activity adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting outside an activity.
 */
package com.velrono.taoquanla.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转，参数放在 "bundle" 里，与 BaseActivity.getBundle 一致
 */
public class JumpToUtils {

    public static void jumpTo(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
