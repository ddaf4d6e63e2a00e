/*
 * Main screen: on data init it asks RequestManager for update info asynchronously, passing itself
 * as the callback, and starts an upgrade when the result is newer. It also opens search and needs
 * two back presses within two seconds to exit.
 */
package com.velrono.taoquanla.ui.activity;

import android.view.View;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.BaseActivity;
import com.velrono.taoquanla.entity.bean.UpdateInfo;
import com.velrono.taoquanla.http.RequestManager;
import com.velrono.taoquanla.inter.OnXmlUpgradeCallBackListener;
import com.velrono.taoquanla.util.ApkUtil;
import com.velrono.taoquanla.util.AppManager;
import com.velrono.taoquanla.util.AppUpgradeUtil;

public class MainActivity extends BaseActivity implements OnXmlUpgradeCallBackListener {

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        RequestManager.getInstance(mContext).requestUpdateInfoByAsyn(this);
    }

    @Override
    public void onSuccess(UpdateInfo result) {
        // Upgrades only when the remote version code is strictly higher; an equal code means the
        // app is already current.
        if (ApkUtil.getVersionCode(mContext) < result.getVersionCode()) {
            AppUpgradeUtil.getInstance().sendRequest(result);
        }
    }

    public void toSearch(View view) {
        jumpTo(SearchActivity.class);
    }

    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            toast("再按一次退出");
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            AlibcTradeSDK.destory();
            AppManager.getAppManager().appExit(mContext);
            System.exit(0);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }
}
