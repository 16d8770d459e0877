/*
 * Opens CollectActivity for the zone's user, passing its uid, its name, and the favnum count as
 * both "recipeNum" and "paiNum".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The favourites row's header opens the user's favourites. */
class FavoriteHeaderClickListener implements View.OnClickListener {

	private final UserZoneActivity activity;

	FavoriteHeaderClickListener(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CollectActivity.class);
		intent.putExtra("uid", activity.uid);
		intent.putExtra("uname", activity.userInfo.username);
		intent.putExtra("recipeNum", activity.userInfo.favnum);
		intent.putExtra("paiNum", activity.userInfo.favnum);
		activity.startActivity(intent);
	}
}
