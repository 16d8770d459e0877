package com.jallafen.tianxiameishi.android.activity;

/** Once the pages are added, shows the page the screen was opened at. */
class StepLayoutRunnable implements Runnable {

	private final RecipeDetailLandActivity activity;

	StepLayoutRunnable(RecipeDetailLandActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.stepContainer.snapToPage(activity.startIndex);
	}
}
