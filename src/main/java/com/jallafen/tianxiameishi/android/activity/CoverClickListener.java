/*
 * Opens WatchImageActivity on the recipe's cover.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The recipe's cover, full screen. */
class CoverClickListener implements View.OnClickListener {

	private final RecipeDetailPortActivity activity;

	CoverClickListener(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WatchImageActivity.class);
		// The same cover is passed as both the full and the small image path.
		intent.putExtra("imagepath", activity.recipeInfo.getCover());
		intent.putExtra("imagesmallpath", activity.recipeInfo.getCover());
		activity.startActivity(intent);
	}
}
