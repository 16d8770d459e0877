/*
 * Handles the server's answer to a feedback post by reading its error fields from the XML. Only an
 * ok result clears the text box, closes the shared feedback dialog and thanks the user. A rejected
 * result shows the server's message, and a network failure shows a generic toast; in both cases
 * the text stays so the user can send again.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.widget.EditText;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The feedback was received: the dialog closes; otherwise the text stays for another try. */
class SendFeedbackCallback extends AsyncHttpResponseHandler {

	private final SettingsActivity activity;
	private final EditText editText;

	SendFeedbackCallback(SettingsActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onSuccess(String content) {
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
		if (ResultCodes.ok(result)) {
			editText.setText("");
			activity.feedbackDialog.dismiss();
			ToastUtil.showTextToast(activity, "感谢您的建议");
		} else {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		ToastUtil.showTextToast(activity, "网络错误，请稍后再试");
	}
}
