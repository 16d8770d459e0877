/*
 * Moves the home tab underline to tab index, one underline width per tab, over 200 ms.
 */
package com.jallafen.tianxiameishi.android.activity;

/** Slides the tabs' underline under tab index. */
class TabLineUpdater implements Runnable {

	private final HomeActivity activity;
	private final int index;

	TabLineUpdater(HomeActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		// For example, a width of 180 and index 2 translate it by 360 px.
		activity.tabBottomLine.animate().translationX(index * activity.tabBottomLine.getLayoutParams().width).setDuration(200);
	}
}
