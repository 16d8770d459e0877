/*
 * Send button of the feedback dialog: it refuses empty input with a toast and otherwise hands the
 * box to SettingsActivity.sendFeedback.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** Sends the typed feedback; empty text is refused. */
class SendFeedbackListener implements View.OnClickListener {

	private final SettingsActivity activity;
	private final EditText editText;

	SendFeedbackListener(SettingsActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		// trim makes a box that holds only spaces count as empty.
		if (editText.getText().toString().trim().length() == 0) {
			ToastUtil.showTextToast(activity, "请输入内容");
			return;
		}
		SettingsActivity.sendFeedback(activity, editText);
	}
}
