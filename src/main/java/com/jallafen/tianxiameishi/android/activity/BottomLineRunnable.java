/*
 * Animates UserZoneTabActivity's underline to tab index over 200 ms; its offset is index times the
 * line's layout width.
 */
package com.jallafen.tianxiameishi.android.activity;

/** Slides the tabs' underline under tab index. */
class BottomLineRunnable implements Runnable {

	private final UserZoneTabActivity activity;
	private final int index;

	BottomLineRunnable(UserZoneTabActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		// Example: index 1 with a 160 px wide line moves it to x = 160.
		activity.bottomLine.animate().translationX(index * activity.bottomLine.getLayoutParams().width).setDuration(200);
	}
}
