package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** The upload menu's first entry: a new pai, starting with its pictures. */
class MenuItemOneListener implements View.OnClickListener {

	private final HomeActivity activity;

	MenuItemOneListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.uploadPopup.dismiss();
		activity.uploadPai();
	}
}
