package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** Adds a step without a picture: its text is written in RecipeUploadAddTextActivity. */
class AddTextClickListener implements View.OnClickListener {

	static final int REQUEST_ADD_TEXT = 3030;
	private final UploadActivity activity;

	AddTextClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		activity.startActivityForResult(new Intent(activity, RecipeUploadAddTextActivity.class), REQUEST_ADD_TEXT);
	}
}
