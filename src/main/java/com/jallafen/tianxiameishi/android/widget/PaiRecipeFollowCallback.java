package com.jallafen.tianxiameishi.android.widget;

import android.graphics.Color;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** Follow or unfollow of the author: state and button follow the answer. */
class PaiRecipeFollowCallback extends AsyncHttpResponseHandler {

	private final PaiRecipeDetialPage page;
	private final int followState;

	PaiRecipeFollowCallback(PaiRecipeDetialPage page, int followState) {
		this.page = page;
		this.followState = followState;
	}

	@Override
	public void onSuccess(String content) {
		page.activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
		if (!PaiRecipeFavCallback.ok(result)) {
			ToastUtil.showTextToast(page.activity, PaiRecipeFavCallback.message(result));
			return;
		}
		if (followState == 0) {
			page.activity.getDetailInfo().setIsFollow("1");
			page.followButton.setText("已关注");
			page.followButton.setTextColor(Color.parseColor("#555555"));
			page.followButton.setBackgroundResource(R.drawable.btn_gray);
		} else {
			page.activity.getDetailInfo().setIsFollow("0");
			page.followButton.setText("加关注");
			page.followButton.setTextColor(Color.parseColor("#ffffff"));
			page.followButton.setBackgroundResource(R.drawable.btn_user_zone_red);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		page.activity.dismissProgressDialog();
		ToastUtil.showTextToast(page.activity, "网络异常，请稍后再试!");
	}
}
