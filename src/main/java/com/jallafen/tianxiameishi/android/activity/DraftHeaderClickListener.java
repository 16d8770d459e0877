/*
 * Starts DraftActivity from UserZoneActivity without any extras.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The draft row's header opens the drafts. */
class DraftHeaderClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;

	DraftHeaderClickListener(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DraftActivity.class));
	}
}
