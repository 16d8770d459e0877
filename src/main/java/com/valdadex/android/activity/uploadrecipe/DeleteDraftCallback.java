/*
 * Handles the server's reply to a draft deletion for RecipeUploadActivity. On failure it shows the
 * server's error message as a centred toast. On success it shows a draft-deleted toast and calls
 * the activity's handleBack with false.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.view.Gravity;

import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.ToastUtil;

class DeleteDraftCallback implements ResponseCallback {
    final RecipeUploadActivity activity;

    DeleteDraftCallback(RecipeUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String errorMsg, int errorCode) {
        ToastUtil.showToastWithGravity(this.activity.activity, errorMsg, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onSuccess(String result) {
        ToastUtil.showToastWithGravity(this.activity.activity, "已删除草稿", Gravity.CENTER, 0, 0);
        this.activity.handleBack(false);
    }
}
