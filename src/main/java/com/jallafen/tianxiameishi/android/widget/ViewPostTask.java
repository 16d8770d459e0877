package com.jallafen.tianxiameishi.android.widget;

/** Once laid out, the menu header's background is as tall as half its width. */
class ViewPostTask implements Runnable {

	private final PersonalView view;

	ViewPostTask(PersonalView view) {
		this.view = view;
	}

	@Override
	public void run() {
		int width = view.headerLayout.getWidth();
		if (width > 0) {
			view.userBgImage.getLayoutParams().height = width / 2;
			view.userBgImage.requestLayout();
		}
	}
}
