/*
 * Handles the answer to a favourite add or remove on RecipeDetailPortActivity. On success it flips
 * recipeInfo's isFav and takes the new collnum if one is sent. It then updates the icon, the count
 * and the toast. On error it shows the server message.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Adding or removing the recipe from the favourites: the icon and the count follow. */
class FavoriteCallback extends AsyncHttpResponseHandler {

	private final RecipeDetailPortActivity activity;

	FavoriteCallback(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		ProgressDialogUtils.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "collnum"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
			return;
		}
		// The new state is the opposite of the old one, with "1" meaning favourited. Example:
		// isFav "1" gives faved false, so "0" is stored and "已取消收藏" is shown.
		boolean faved = !"1".equals(activity.recipeInfo.getIsFav());
		activity.recipeInfo.setIsFav(faved ? "1" : "0");
		// When the answer has no collnum, the old count stays.
		if (result.get("collnum") != null) {
			activity.recipeInfo.setCollnum(result.get("collnum"));
		}
		activity.collectImage.setImageResource(faved ? R.drawable.detail_faved_icon : R.drawable.detail_fav_icon);
		activity.collectCountText.setText(activity.recipeInfo.getCollnum());
		ToastUtil.showTextToast(activity, faved ? "收藏成功" : "已取消收藏");
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// The progress dialog is closed on both the success and failure paths.
		ProgressDialogUtils.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络异常，请稍后再试!");
	}
}
