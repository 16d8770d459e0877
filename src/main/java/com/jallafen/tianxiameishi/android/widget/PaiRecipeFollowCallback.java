/*
 * Handles the answer to a follow or unfollow request. Both outcomes close the progress dialog. An
 * error or network failure shows a toast and leaves the stored state as it was.
 */
package com.jallafen.tianxiameishi.android.widget;

import com.jallafen.tianxiameishi.android.activity.FollowCallback;
import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Follow or unfollow of the author: state and button follow the answer. */
class PaiRecipeFollowCallback extends AsyncHttpResponseHandler {

	private final PaiRecipeDetialPage page;
	/**
	 * 0 means the request was a follow, and any other value means an unfollow.
	 */
	private final int followState;

	PaiRecipeFollowCallback(PaiRecipeDetialPage page, int followState) {
		this.page = page;
		this.followState = followState;
	}

	@Override
	public void onSuccess(String content) {
		page.activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(page.activity, ResultCodes.message(result));
			return;
		}
		// For example, followState 0 stores isFollow "1" and shows the button as followed, while 1
		// stores "0" and shows it as not followed.
		page.activity.getDetailInfo().setIsFollow(followState == 0 ? "1" : "0");
		FollowCallback.showFollowed(page.followButton, followState == 0);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		page.activity.dismissProgressDialog();
		ToastUtil.showTextToast(page.activity, "网络异常，请稍后再试!");
	}
}
