/*
 * Closing the dialog is the whole effect; the login state does not change.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.DialogInterface;

/** Keeps the user logged in. */
class LogoutCancelListener implements DialogInterface.OnClickListener {

	LogoutCancelListener(PersonalView view) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
