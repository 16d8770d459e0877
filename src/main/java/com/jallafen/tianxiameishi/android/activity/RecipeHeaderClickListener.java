package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The row's header opens the user's list in the zone tabs (tab 0). */
class RecipeHeaderClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;

	RecipeHeaderClickListener(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserZoneTabActivity.class);
		intent.putExtra("index", 0);
		intent.putExtra("uid", activity.uid);
		intent.putExtra("uname", activity.userInfo.username);
		activity.startActivity(intent);
	}
}
