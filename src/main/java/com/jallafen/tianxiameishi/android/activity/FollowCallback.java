/*
 * Applies the answer to a follow or unfollow request on RecipeDetailPortActivity. On success it
 * sets recipeInfo's isFollow and restyles the button through showFollowed. On error it shows the
 * server message.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Follow or unfollow of the author: the state and the button follow the answer. */
public class FollowCallback extends AsyncHttpResponseHandler {

	private final RecipeDetailPortActivity activity;
	/**
	 * The state before the request: 0 means not followed, so a successful request makes the author
	 * followed.
	 */
	private final int followState;
	private final Button button;

	FollowCallback(RecipeDetailPortActivity activity, int followState, Button button) {
		this.activity = activity;
		this.followState = followState;
		this.button = button;
	}

	@Override
	public void onSuccess(String content) {
		ProgressDialogUtils.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
			return;
		}
		// Example: followState 0 stores "1" and shows "已关注"; any other value stores "0" and shows
		// "加关注".
		activity.recipeInfo.setIsFollow(followState == 0 ? "1" : "0");
		showFollowed(button, followState == 0);
	}

	/** The follow button as followed (gray) or not (red). */
	public static void showFollowed(TextView button, boolean followed) {
		// The parameter is a TextView, so the Button here can be passed; text, colour and
		// background always change together.
		if (followed) {
			button.setText("已关注");
			button.setTextColor(Color.parseColor("#555555"));
			button.setBackgroundResource(R.drawable.btn_gray);
		} else {
			button.setText("加关注");
			button.setTextColor(Color.parseColor("#ffffff"));
			button.setBackgroundResource(R.drawable.btn_user_zone_red);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Closes the progress dialog so it does not stay open after a network failure; the button
		// keeps its old state.
		ProgressDialogUtils.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络异常，请稍后再试!");
	}
}
