/*
 * Answers "no" in the delete-step dialog by only dismissing it; no page is removed and deleteIds
 * is untouched.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.DialogInterface;

/** Keeps the step. */
class CancelDeleteListener2 implements DialogInterface.OnClickListener {

	private final RecipeUploadConentEditActivity activity;

	CancelDeleteListener2(RecipeUploadConentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
