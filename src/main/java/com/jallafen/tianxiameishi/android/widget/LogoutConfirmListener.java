/*
 * After logging out through the application, a HomeActivity already in front just closes its
 * sliding menu. Any other activity starts HomeActivity and finishes itself.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.jallafen.tianxiameishi.android.activity.HomeActivity;

/** Logs out and returns to the home screen. */
class LogoutConfirmListener implements DialogInterface.OnClickListener {

	private final PersonalView view;

	LogoutConfirmListener(PersonalView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		view.application.logout();
		if (view.activity instanceof HomeActivity) {
			view.activity.getSlidingMenu().showContent();
		} else {
			Intent intent = new Intent(view.activity, HomeActivity.class);
			// CLEAR_TOP reuses a HomeActivity already in the task and drops the activities above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view.activity.startActivity(intent);
			view.activity.finish();
		}
	}
}
