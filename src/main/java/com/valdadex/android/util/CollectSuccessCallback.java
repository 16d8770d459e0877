/*
 * Handles the response to the direct recipe favorite request that MenuCheckCallback sends when the
 * menu list comes back empty. It reads the activity, recipe id, extra, openMenu and optional
 * ActionCallback from that parent. On success it hides progress, vibrates, records the favorite in
 * UserLocalCache and calls onSuccess and then onStateChanged. It then shows a confirmation whose
 * action opens RecipeDetailCreateMenuActivity for a result.
 */
package com.valdadex.android.util;

import android.view.View;

import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;

class CollectSuccessCallback implements ResponseCallback {
    final MenuCheckCallback parent;

    CollectSuccessCallback(MenuCheckCallback menuCheckCallback) {
        this.parent = menuCheckCallback;
    }

    @Override
    public void onFailure(String msg, int code) {
        // Failure shows the server's msg, unlike MenuCheckCallback, which shows a fixed retry
        // text.
        this.parent.activity.hideProgress();
        if (this.parent.callback != null) {
            if (!this.parent.callback.handleFailure()) {
                ToastUtil.showToast(this.parent.activity, msg);
            }
        } else {
            ToastUtil.showToast(this.parent.activity, msg);
        }
    }

    @Override
    public void onSuccess(String msg) {
        this.parent.activity.hideProgress();
        VibratorUtil.vibrateIfEnabled();
        UserLocalCache.addRecipeUserFav(this.parent.recipeId);
        if (this.parent.callback != null) {
            this.parent.callback.onSuccess();
            this.parent.callback.onStateChanged(this.parent.recipeId);
        }
        final MscBaseActivity activity = this.parent.activity;
        final String recipeId = this.parent.recipeId;
        final String extra = this.parent.extra;
        final boolean openMenu = this.parent.openMenu;
        ToastUtil.showMessageWithAction(activity, "收藏成功", "收藏到我的新菜单 >", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeDetailCreateMenuActivity.startForResult(activity, recipeId, extra, openMenu);
            }
        });
    }
}
