/*
 * Handles the answer to a like request on the recipe detail screen, closing the progress dialog
 * first in every outcome. An ok result marks the recipe liked and updates the icon and count.
 * Anything else shows the server's message, or a network error toast.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The like of a recipe: on success the like icon and the count show it. */
class VoteCallback extends AsyncHttpResponseHandler {

	private final RecipeDetailPortActivity activity;

	VoteCallback(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		ProgressDialogUtils.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "supportnum"});
		if (result != null && ResultCodes.ok(result)) {
			activity.recipeInfo.setIsLike("1");
			// When the answer carries no supportnum, the stored count stays and is shown again.
			if (result.get("supportnum") != null) {
				activity.recipeInfo.setSupportnum(result.get("supportnum"));
			}
			activity.likeImage.setImageResource(R.drawable.detail_liked_icon);
			activity.likeCountText.setText(activity.recipeInfo.getSupportnum());
			ToastUtil.showTextToast(activity, "已喜欢");
		} else {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ProgressDialogUtils.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络异常，请稍后再试!");
	}
}
