/*
 * Handles the reply to a follow or unfollow request from a user's zone. A reply that ResultCodes
 * rejects only shows its message and changes nothing; otherwise the fan count, the follow flag and
 * the button are updated.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.widget.Button;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Follow or unfollow from the zone: the state, the button and the fan count follow. */
class FollowCallback2 extends AsyncHttpResponseHandler {

	private final UserZoneActivity activity;
	private final int followState;
	private final Button button;

	FollowCallback2(UserZoneActivity activity, int followState, Button button) {
		this.activity = activity;
		this.followState = followState;
		this.button = button;
	}

	@Override
	public void onSuccess(String content) {
		ProgressDialogUtils.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "fensi"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
			return;
		}
		// The count is replaced only when the reply carries "fensi", so a missing field keeps the
		// number shown.
		if (result.get("fensi") != null) {
			activity.userInfo.fensinum = result.get("fensi");
			activity.fensiNumView.setText(activity.userInfo.fensinum);
		}
		// followState is the state before the request: 0 becomes isfollow 1 and a followed button,
		// and any other value becomes isfollow 0 and an unfollowed button.
		activity.userInfo.isfollow = followState == 0 ? 1 : 0;
		FollowCallback.showFollowed(button, followState == 0);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ProgressDialogUtils.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络异常，请稍后再试!");
	}
}
