/*
 * Handles the menu-list response for RecipeFavoriteHelper.collectRecipeToMenuFromFragment and
 * decides the next step. If the response parses to a non-empty MenuListModle list, it hides
 * progress, tells the callback onAbort and opens RecipeDetailCreateMenuActivity from the fragment.
 * A null or empty list instead turns the flow into a direct favorite: it posts
 * recipe_recipeFavById with a FragmentCollectSuccessCallback, which reads this object's fields.
 */
package com.valdadex.android.util;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MenuListModle;

import java.util.HashMap;
import java.util.List;

final class FragmentMenuCheckCallback implements ResponseCallback {
    final HashMap map;
    final String recipeId;
    final MscBaseFragment fragment;
    final ActionCallback callback;
    final String extra;

    FragmentMenuCheckCallback(HashMap hashMap, String recipeId, MscBaseFragment mscBaseFragment, ActionCallback actionCallback, String extra) {
        this.map = hashMap;
        this.recipeId = recipeId;
        this.fragment = mscBaseFragment;
        this.callback = actionCallback;
        this.extra = extra;
    }

    @Override
    public void onFailure(String msg, int code) {
        this.fragment.hideProgress();
        if (this.callback != null) {
            if (!this.callback.handleFailure()) {
                ToastUtil.showToast(this.fragment.getActivity(), "请求失败，请重试！");
            }
        } else {
            ToastUtil.showToast(this.fragment.getActivity(), "请求失败，请重试！");
        }
    }

    @Override
    public void onSuccess(String msg) {
        List<MenuListModle> list = JSON.parseArray(msg, MenuListModle.class);
        if (!(list == null || list.isEmpty())) {
            this.fragment.hideProgress();
            if (this.callback != null) {
                this.callback.onAbort();
            }
            RecipeDetailCreateMenuActivity.startFromFragment(this.fragment, this.recipeId, this.extra);
        } else {
            // The map still holds the pageindex and pagesize of the list request. Clearing it
            // means the favorite request carries only id.
            this.map.clear();
            this.map.put("id", this.recipeId);
            MscHttp.postMap(this.fragment.getActivity(), "recipe_recipeFavById", this.map, new FragmentCollectSuccessCallback(this));
        }
    }
}
