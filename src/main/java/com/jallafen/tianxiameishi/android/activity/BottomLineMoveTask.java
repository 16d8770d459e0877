/*
 * Animates CollectActivity's underline to tab index over 200 ms; its offset is index times the
 * line's layout width.
 */
package com.jallafen.tianxiameishi.android.activity;

/** Slides the tabs' underline under tab index. */
class BottomLineMoveTask implements Runnable {

	private final CollectActivity activity;
	private final int index;

	BottomLineMoveTask(CollectActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		// Example: index 2 with a 120 px wide line moves it to x = 240.
		activity.bottomLine.animate().translationX(index * activity.bottomLine.getLayoutParams().width).setDuration(200);
	}
}
