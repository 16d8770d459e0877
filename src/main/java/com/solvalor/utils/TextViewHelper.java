package com.solvalor.utils;

import android.content.Context;
import android.widget.TextView;

import com.solvalor.core.MSCApp;

/**
 * The reading font size chosen on the font screen (1 large, 2 normal, 3 small; normal until one is
 * chosen) and the text sizes of the detail screens' titles, body text and small print under it.
 */
public class TextViewHelper {

	private static final String PREFS = "msc_font";
	/** Text sizes in sp by font size (large, normal, small). */
	private static final float[] TITLE = { 20, 18, 16 };
	private static final float[] BODY = { 18, 16, 14 };
	private static final float[] SMALL = { 14, 13, 12 };

	public static int getFontSize() {
		if (MSCApp.appContext == null)
			return 2;
		int mode = MSCApp.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("mode", 2);
		return mode >= 1 && mode <= 3 ? mode : 2;
	}

	public static int getFontSizeLevel() {
		return getFontSize();
	}

	public static int currentFontSize() {
		return getFontSize();
	}

	/** Changes whenever the font size does, so that a screen can see it must lay out again. */
	public static int getVisitKey() {
		return getFontSize();
	}

	public static void saveFontSize(Context context, int mode) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("mode", mode).commit();
	}

	private static void size(TextView view, float[] sizes) {
		if (view != null)
			view.setTextSize(sizes[getFontSize() - 1]);
	}

	public static void applyTitleStyle(TextView view) {
		size(view, TITLE);
	}

	public static void setTitleStyle(TextView view) {
		size(view, TITLE);
	}

	public static void styleTitle(TextView view) {
		size(view, TITLE);
	}

	public static void styleName(TextView view) {
		size(view, TITLE);
	}

	public static void applyFontSize(TextView view) {
		size(view, BODY);
	}

	public static void init(TextView view) {
		size(view, BODY);
	}

	public static void resetTextView(TextView view) {
		size(view, BODY);
	}

	public static void applyBodyStyle(TextView view) {
		size(view, BODY);
	}

	public static void applyContentStyle(TextView view) {
		size(view, BODY);
	}

	public static void applyStyle(TextView view) {
		size(view, BODY);
	}

	public static void setMessageStyle(TextView view) {
		size(view, BODY);
	}

	public static void styleMessage(TextView view) {
		size(view, BODY);
	}

	public static void styleText(TextView view) {
		size(view, BODY);
	}

	public static void setSummaryStyle(TextView view) {
		size(view, SMALL);
	}

	public static void setTagStyle(TextView view) {
		size(view, SMALL);
	}

	public static void styleCount(TextView view) {
		size(view, SMALL);
	}
}
