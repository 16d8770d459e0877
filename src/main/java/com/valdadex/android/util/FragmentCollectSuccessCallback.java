/*
 * Fragment counterpart of CollectSuccessCallback, handling the direct favorite request that
 * FragmentMenuCheckCallback sends. All its state comes from that parent: the MscBaseFragment,
 * recipe id, extra and optional ActionCallback. On success it hides the fragment's progress,
 * vibrates, adds the recipe to UserLocalCache, calls onSuccess and then onStateChanged, and offers
 * a toast action that opens the menu-creation screen through the fragment. On failure it shows a
 * fixed retry text rather than the server message, unless handleFailure returns true.
 */
package com.valdadex.android.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;

class FragmentCollectSuccessCallback implements ResponseCallback {
    final FragmentMenuCheckCallback parent;

    FragmentCollectSuccessCallback(FragmentMenuCheckCallback fragmentMenuCheckCallback) {
        this.parent = fragmentMenuCheckCallback;
    }

    @Override
    public void onFailure(String msg, int code) {
        this.parent.fragment.hideProgress();
        if (this.parent.callback != null) {
            if (!this.parent.callback.handleFailure()) {
                ToastUtil.showToast(this.parent.fragment.getActivity(), "请求失败，请重试！");
            }
        } else {
            ToastUtil.showToast(this.parent.fragment.getActivity(), "请求失败，请重试！");
        }
    }

    @Override
    public void onSuccess(String msg) {
        this.parent.fragment.hideProgress();
        VibratorUtil.vibrateIfEnabled();
        UserLocalCache.addRecipeUserFav(this.parent.recipeId);
        if (this.parent.callback != null) {
            this.parent.callback.onSuccess();
            this.parent.callback.onStateChanged(this.parent.recipeId);
        }
        // getActivity() is read when the response arrives, and the toast with its action is shown
        // on that activity.
        final FragmentActivity activity = this.parent.fragment.getActivity();
        final MscBaseFragment mscBaseFragment = this.parent.fragment;
        final String recipeId = this.parent.recipeId;
        final String extra = this.parent.extra;
        ToastUtil.showMessageWithAction(activity, "收藏成功", "收藏到我的新菜单 >", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeDetailCreateMenuActivity.startFromFragment(mscBaseFragment, recipeId, extra);
            }
        });
    }
}
