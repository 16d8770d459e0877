/*
 * Handles the menu-list response for RecipeFavoriteHelper.collectRecipeToMenuWithFlag. A non-empty
 * parsed MenuListModle list hides progress, sends onAbort and opens RecipeDetailCreateMenuActivity
 * for a result, passing extra and openMenu through. A null or empty list instead leads to a direct
 * favorite via recipe_recipeFavById, handled by CollectSuccessCallback, which reads this object's
 * package-private fields.
 */
package com.valdadex.android.util;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MenuListModle;

import java.util.HashMap;
import java.util.List;

final class MenuCheckCallback implements ResponseCallback {
    final HashMap map;
    final String recipeId;
    final MscBaseActivity activity;
    final ActionCallback callback;
    final String extra;
    final boolean openMenu;

    MenuCheckCallback(HashMap hashMap, String recipeId, MscBaseActivity mscBaseActivity, ActionCallback actionCallback, String extra, boolean openMenu) {
        this.map = hashMap;
        this.recipeId = recipeId;
        this.activity = mscBaseActivity;
        this.callback = actionCallback;
        this.extra = extra;
        this.openMenu = openMenu;
    }

    @Override
    public void onFailure(String msg, int code) {
        // A failed list request ends the flow here, and no favorite is attempted.
        this.activity.hideProgress();
        if (this.callback != null) {
            if (!this.callback.handleFailure()) {
                ToastUtil.showToast(this.activity, "请求失败，请重试！");
            }
        } else {
            ToastUtil.showToast(this.activity, "请求失败，请重试！");
        }
    }

    @Override
    public void onSuccess(String msg) {
        List<MenuListModle> list = JSON.parseArray(msg, MenuListModle.class);
        if (!(list == null || list.isEmpty())) {
            this.activity.hideProgress();
            if (this.callback != null) {
                this.callback.onAbort();
            }
            RecipeDetailCreateMenuActivity.startForResult(this.activity, this.recipeId, this.extra, this.openMenu);
        } else {
            // The map is the one built for the list request. Clearing it drops pageindex and
            // pagesize, so only id is posted.
            this.map.clear();
            this.map.put("id", this.recipeId);
            MscHttp.postMap(this.activity, "recipe_recipeFavById", this.map, new CollectSuccessCallback(this));
        }
    }
}
