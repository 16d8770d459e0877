/*
 * Dismisses UploadActivity's popup window and leaves the image path and everything else unchanged.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Closes the add-step menu. */
class CancelClickListener2 implements View.OnClickListener {

	private final UploadActivity activity;

	CancelClickListener2(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
