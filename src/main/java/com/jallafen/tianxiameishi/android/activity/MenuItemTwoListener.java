/*
 * Closes the home screen's upload popup and opens RecipeUploadActivity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The upload menu's second entry: a new recipe. */
class MenuItemTwoListener implements View.OnClickListener {

	private final HomeActivity activity;

	MenuItemTwoListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first keeps the popup from still showing over the home screen on return.
		activity.uploadPopup.dismiss();
		activity.startActivity(new Intent(activity, RecipeUploadActivity.class));
	}
}
