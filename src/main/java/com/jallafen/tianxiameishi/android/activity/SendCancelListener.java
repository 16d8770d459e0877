/*
 * Closes the settings screen's feedback dialog without sending; the typed text is not cleared, so
 * it is still there when the dialog reopens.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Closes the feedback dialog unsent. */
class SendCancelListener implements View.OnClickListener {

	private final SettingsActivity activity;

	SendCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.feedbackDialog.dismiss();
	}
}
