package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The row's header opens the user's list in the zone tabs (tab 2). */
class BlogHeaderClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;

	BlogHeaderClickListener(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserZoneTabActivity.class);
		intent.putExtra("index", 2);
		intent.putExtra("uid", activity.uid);
		intent.putExtra("uname", activity.userInfo.username);
		activity.startActivity(intent);
	}
}
