/*
 * Handles the server's answer to a favourite toggle. Both outcomes first close the activity's
 * progress dialog. An error answer or a network failure only shows a toast. Success flips the
 * cached isFav flag, takes the new count when the server sends one, and redraws the icon and the
 * count.
 */
package com.jallafen.tianxiameishi.android.widget;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Adding or removing the shown recipe or pai from the favourites. */
class PaiRecipeFavCallback extends AsyncHttpResponseHandler {

	private final PaiRecipeDetialPage page;

	PaiRecipeFavCallback(PaiRecipeDetialPage page, String id, String type) {
		this.page = page;
	}

	@Override
	public void onSuccess(String content) {
		page.activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "collnum"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(page.activity, ResultCodes.message(result));
			return;
		}
		// The new state is the opposite of the cached one: "1" becomes "0", and any other value,
		// null included, becomes "1".
		boolean faved = !"1".equals(page.activity.getDetailInfo().getIsFav());
		page.activity.getDetailInfo().setIsFav(faved ? "1" : "0");
		// Without a collnum element, the cached count stays and is shown again.
		if (result.get("collnum") != null) {
			page.activity.getDetailInfo().setCollnum(result.get("collnum"));
		}
		page.collectImage.setImageResource(faved ? R.drawable.detail_faved_icon : R.drawable.detail_fav_icon);
		page.collectCountText.setText(page.activity.getDetailInfo().getCollnum());
	}

	@Override
	public void onFailure(Throwable error, String content) {
		page.activity.dismissProgressDialog();
		ToastUtil.showTextToast(page.activity, "网络异常，请稍后再试!");
	}
}
