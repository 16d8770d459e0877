package com.jallafen.tianxiameishi.android.widget;

/** Told by MultiViewSlideGroup which page it moves to. */
public interface PageChangeListener {
	void onPageChanged(int page);
}
