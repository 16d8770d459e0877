/*
 * Shows the step picture of the current page in WatchImageActivity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** A step's picture, full screen. */
class ImageClickListener implements View.OnClickListener {

	private final RecipeUploadConentEditActivity activity;

	ImageClickListener(RecipeUploadConentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int page = activity.slideGroup.getCurrentPage();
		View pageView = activity.slideGroup.getChildAt(page);
		// The lookup goes through the page view's Integer tag, which is an index into items,
		// rather than through the page number itself.
		String path = activity.items.get((Integer) pageView.getTag());
		Intent intent = new Intent(activity, WatchImageActivity.class);
		// The same path is sent as both the full image and the small image.
		intent.putExtra("imagepath", path);
		intent.putExtra("imagesmallpath", path);
		activity.startActivity(intent);
	}
}
