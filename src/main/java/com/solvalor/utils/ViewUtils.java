package com.solvalor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Small view helpers: a view's height, and the text sizes of an ad row (as TextViewHelper's). */
public class ViewUtils {

	public static void setViewHeight(View view, int height) {
		if (view == null)
			return;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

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
