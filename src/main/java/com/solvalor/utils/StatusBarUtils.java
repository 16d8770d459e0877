package com.solvalor.utils;

import android.view.View;

/** Keeps a screen's top view clear of the status bar: it gets the status bar's height as top padding. */
public class StatusBarUtils {

	public static void apply(View target) {
		if (target == null)
			return;
		int id = target.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? target.getResources().getDimensionPixelSize(id) : 0;
		target.setPadding(target.getPaddingLeft(), height, target.getPaddingRight(), target.getPaddingBottom());
	}
}
