package com.jallafen.tianxiameishi.android.activity;

/** Once the step pages are laid out, shows the one asked for (which loads its picture). */
class ScrollToPageRunnable implements Runnable {

	private final RecipeUploadConentEditActivity activity;
	private final int index;

	ScrollToPageRunnable(RecipeUploadConentEditActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		activity.slideGroup.snapToPage(index);
	}
}
