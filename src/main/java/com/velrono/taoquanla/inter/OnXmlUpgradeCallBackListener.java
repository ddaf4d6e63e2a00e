/*
 * Receives the UpdateInfo produced by an asynchronous update-info request.
 */
package com.velrono.taoquanla.inter;

import com.velrono.taoquanla.entity.bean.UpdateInfo;

public interface OnXmlUpgradeCallBackListener {
    void onSuccess(UpdateInfo updateInfo);
}
