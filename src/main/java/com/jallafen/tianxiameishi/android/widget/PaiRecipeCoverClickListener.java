/*
 * Opens WatchImageActivity, putting the cover taken at click time from the activity's detail info
 * into both the "imagepath" and "imagesmallpath" extras.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.activity.WatchImageActivity;

/** The cover, full screen. */
class PaiRecipeCoverClickListener implements View.OnClickListener {

	private final PaiRecipeDetialPage page;

	PaiRecipeCoverClickListener(PaiRecipeDetialPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(page.activity, WatchImageActivity.class);
		intent.putExtra("imagepath", page.activity.getDetailInfo().getCover());
		intent.putExtra("imagesmallpath", page.activity.getDetailInfo().getCover());
		page.activity.startActivity(intent);
	}
}
