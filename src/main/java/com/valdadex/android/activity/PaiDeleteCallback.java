/*
 * Handles the server reply to a delete request for a PaiDetails screen: on success it shows a
 * "已删除" toast, marks paiDeleted and finishes the screen, and on failure it does nothing.
 */
package com.valdadex.android.activity;

import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.ToastUtil;

class PaiDeleteCallback implements ResponseCallback {
    final PaiDetails details;

    PaiDeleteCallback(PaiDetails details) {
        this.details = details;
    }

    @Override
    public void onSuccess(String response) {
        ToastUtil.showToast(this.details.activity, "已删除");
        this.details.paiDeleted = true;
        this.details.finish();
    }

    @Override
    public void onFailure(String msg, int errorCode) {
    }
}
