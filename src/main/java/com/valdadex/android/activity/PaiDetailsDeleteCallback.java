/*
 * Handles the server reply to a delete request made from PaiDetailsActivity: on success it shows a
 * "已删除" toast, sets deleted and finishes the activity, while a failure is ignored.
 */
package com.valdadex.android.activity;

import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.ToastUtil;

class PaiDetailsDeleteCallback implements ResponseCallback {
    final PaiDetailsActivity activity;

    PaiDetailsDeleteCallback(PaiDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        ToastUtil.showToast(this.activity.activity, "已删除");
        this.activity.deleted = true;
        this.activity.finish();
    }

    @Override
    public void onFailure(String msg, int errorCode) {
    }
}
