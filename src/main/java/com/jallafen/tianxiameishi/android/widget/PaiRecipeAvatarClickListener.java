/*
 * Reads the author's uid from the activity's detail info at click time, so it matches whichever
 * detail is loaded, and passes it as the "uid" extra to UserZoneActivity.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.activity.UserZoneActivity;

/** The author's avatar opens the author's zone. */
class PaiRecipeAvatarClickListener implements View.OnClickListener {

	private final PaiRecipeDetialPage page;

	PaiRecipeAvatarClickListener(PaiRecipeDetialPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page.activity, UserZoneActivity.class);
		intent.putExtra("uid", page.activity.getDetailInfo().getUid());
		page.activity.startActivity(intent);
	}
}
