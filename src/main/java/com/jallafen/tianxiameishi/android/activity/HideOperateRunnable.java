/*
 * Sets the search screen's operate layout to GONE, so it no longer takes space or receives taps.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Hides the search overlay. */
class HideOperateRunnable implements Runnable {

	private final SearchActivity activity;

	HideOperateRunnable(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.operateLayout.setVisibility(View.GONE);
	}
}
