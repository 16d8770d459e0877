/*
 * Removes the current slide page of RecipeUploadConentEditActivity, records the page's tag in
 * deleteIds, lowers count and snaps to a remaining page.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.DialogInterface;
import android.view.View;

/** Deletes the step shown: its index is kept in deleteIds for the upload screen. */
class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {

	private final RecipeUploadConentEditActivity activity;

	ConfirmDeleteListener2(RecipeUploadConentEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int page = activity.slideGroup.getCurrentPage();
		View view = activity.slideGroup.getChildAt(page);
		if (view == null) {
			return;
		}
		// Each page's tag must be an Integer, or this cast throws.
		activity.deleteIds.add((Integer) view.getTag());
		activity.slideGroup.removeView(view);
		activity.count--;
		// Stays on the same index unless the deleted page was the last one: deleting page 2 of 3
		// leaves 2 pages and snaps to page 1.
		activity.slideGroup.snapToPage(Math.min(page, activity.slideGroup.getChildCount() - 1));
	}
}
