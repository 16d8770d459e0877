/*
 * Handles the server's answer after a comment or reply is sent. On success it resets
 * CommentEditView: it empties the text, drops the reply target and the picture, and restores the
 * hint and image button. It then tells the optional callback that a comment was added. An error
 * reply or a network failure only shows a toast.
 */
package com.jallafen.tianxiameishi.android.widget;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The comment was sent: on success the box is emptied and the screen told. */
class UploadCallback extends AsyncHttpResponseHandler {

	private final CommentEditView view;
	private final HashMap<String, String> replyTo;

	UploadCallback(CommentEditView view, String targetId, String targetType, HashMap<String, String> replyTo) {
		this.view = view;
		this.replyTo = replyTo;
	}

	@Override
	public void onSuccess(String content) {
		view.activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(view.activity, ResultCodes.message(result));
			return;
		}
		// The replyTo captured at construction picks the reply message over the comment one,
		// whatever the view's own replyTo holds by now.
		ToastUtil.showTextToast(view.activity, replyTo == null ? "评论成功" : "回复成功");
		view.editText.setText("");
		// Cleared so that the next message is sent as a plain comment.
		view.replyTo = null;
		view.editText.setHint("评论");
		view.picFile = null;
		view.imageButton.setImageResource(R.drawable.pai_recipe_comment_edit_image);
		if (view.callback != null) {
			view.callback.onCommentAdded();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		view.activity.dismissProgressDialog();
		ToastUtil.showTextToast(view.activity, "网络错误，评论未发出");
	}
}
