package com.jallafen.tianxiameishi.android.activity;

/**
 * Back from the pictures: returns to the page given as the result code, or stays on the page
 * shown before.
 */
class IndexRestoreRunnable implements Runnable {

	private final RecipeDetailLandActivity activity;
	private final int resultCode;

	IndexRestoreRunnable(RecipeDetailLandActivity activity, int resultCode) {
		this.activity = activity;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {
		activity.stepContainer.snapToPage(resultCode > 0 ? resultCode : activity.stepContainer.getCurrentPage());
	}
}
