/*
 * A click listener that dismisses the avatar PopupWindow it was built with and leaves
 * SettingsActivity open.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;
import android.widget.PopupWindow;

/** Closes the avatar menu. */
class PopupCancelListener implements View.OnClickListener {

	private final SettingsActivity activity;
	private final PopupWindow menu;

	PopupCancelListener(SettingsActivity activity, PopupWindow menu) {
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
	}
}
