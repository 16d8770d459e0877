package com.jallafen.tianxiameishi.android.widget;

import java.util.TimerTask;

/** The banner's timer: shows the next page on the UI thread. */
class FlipTask extends TimerTask {

	private final AdActivitiesView view;

	FlipTask(AdActivitiesView view) {
		this.view = view;
	}

	@Override
	public void run() {
		AdActivitiesView.handler.post(new Runnable() {
			@Override
			public void run() {
				view.showNextPage();
			}
		});
	}
}
