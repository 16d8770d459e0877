package com.solvalor.utils;

import android.widget.TextView;

/** Small view helpers: the text sizes of an ad row (as TextViewHelper's). */
public class ViewUtils {

	public static void applyTitleStyle(TextView view) {
		TextViewHelper.applyTitleStyle(view);
	}

	public static void applyDescStyle(TextView view) {
		TextViewHelper.applyBodyStyle(view);
	}

	public static void applyTagStyle(TextView view) {
		TextViewHelper.setTagStyle(view);
	}
}
