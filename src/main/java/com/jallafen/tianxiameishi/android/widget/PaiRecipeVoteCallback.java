/*
 * Handles the server's answer to a like. It closes the progress dialog and parses the XML reply.
 * On success it marks the detail as liked, stores the server's count and updates the page's like
 * icon and count. An error reply or a network failure only shows a toast.
 */
package com.jallafen.tianxiameishi.android.widget;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The like of the shown recipe or pai: icon and count follow. */
class PaiRecipeVoteCallback extends AsyncHttpResponseHandler {

	private final PaiRecipeDetialPage page;

	PaiRecipeVoteCallback(PaiRecipeDetialPage page, String id, String type) {
		this.page = page;
	}

	@Override
	public void onSuccess(String content) {
		page.activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "supportnum"});
		// ResultCodes decides success from the parsed error fields; on an error reply nothing on
		// the page changes.
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(page.activity, ResultCodes.message(result));
			return;
		}
		page.activity.getDetailInfo().setIsLike("1");
		// When the reply has no supportnum, the count already stored stays, and that count is
		// shown again below.
		if (result.get("supportnum") != null) {
			page.activity.getDetailInfo().setSupportnum(result.get("supportnum"));
		}
		page.likeImage.setImageResource(R.drawable.detail_liked_icon);
		page.likeCountText.setText(page.activity.getDetailInfo().getSupportnum());
	}

	@Override
	public void onFailure(Throwable error, String content) {
		page.activity.dismissProgressDialog();
		ToastUtil.showTextToast(page.activity, "网络异常，请稍后再试!");
	}
}
