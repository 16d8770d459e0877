/*
 * Static helpers for screens: dp and pixel conversion, toasts and alert dialogs, showing and
 * hiding the soft keyboard, URL encoding, emoji codes in text drawn as asset pictures, and server
 * timestamps in seconds shown as dates, as "how long ago" text or as a countdown. The many
 * one-line methods only forward to dip2px, hideKeyboard, showKeyboard, toSpannable, formatDate or
 * formatTime, so a change to one of those reaches every name that forwards to it.
 */
package com.solvalor.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solvalor.core.MSCApp;
import com.solvalor.widget.ExpressionControl;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View helpers: dp to pixels, toasts, the soft keyboard, dates of the server's second timestamps
 * and text whose emoji codes ("[em:a:]") show as the pictures in assets/emoji.
 */
public class UiUtils {

	/**
	 * One or two lowercase letters or digits between "[em:" and ":]"; group 1 is the asset's file
	 * name without ".png", so "[em:a:]" loads "emoji/a.png".
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[em:([a-z0-9]{1,2}):\\]");

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 18dp at
		// density 2.75 is 49.5, plus 0.5 gives 50.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	/** The width of an ad picture in a space of the given width: the space less a 5% margin, even. */
	public static int adWidth(Context context, int space) {
		// The subtraction binds tighter than the mask, so this is (space - space / 20) with its
		// lowest bit cleared: 1001 gives 1001 - 50 = 951, masked to 950.
		return space - space / 20 & ~1;
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	// ---- messages --------------------------------------------------------------------------------

	public static void showToast(Context context, String text) {
		// The application context lets the toast outlive the screen that asked for it; a null
		// context shows nothing.
		if (context != null)
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/** The message shown when a request got no answer. */
	public static void handleRequestFailure() {
		showToast(MSCApp.appContext, "网络超时，请稍后再试...");
	}

	public static void showAlert(Activity activity, String title, String message) {
		if (activity == null || activity.isFinishing())
			return;
		// A finishing screen can no longer add a dialog window, so it gets none; the button has no
		// listener and only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	// ---- keyboard ------------------------------------------------------------------------------------

	public static void hideKeyboard(View view, Context context) {
		if (view == null || context == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token tells the input method which window should lose the keyboard.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(View view, Context context) {
		hideKeyboard(view, context);
	}

	public static void showKeyboard(View view, Context context) {
		if (view == null || context == null)
			return;
		// The input method opens only for the focused view, so focus is taken first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showSoftInput(View view, Context context) {
		showKeyboard(view, context);
	}

	/** Opens the keyboard for the focused view of the screen. */
	public static void showKeyboard(Activity activity) {
		// Unlike the View overloads, this one has no null check and needs a live activity.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null)
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	// ---- text --------------------------------------------------------------------------------------------

	public static String encode(String text) {
		try {
			// Null encodes as the empty string; spaces become "+", as URLEncoder writes form data.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			// UTF-8 is always supported, so this branch is not reached in practice.
			return "";
		}
	}

	/** The text with each emoji code drawn as its picture. */
	public static SpannableString toSpannable(Context context, String text) {
		// The spans cover the code's characters, so the text still holds "[em:a:]"; only its
		// drawing changes.
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (context == null)
			return span;
		Matcher m = EMOJI.matcher(span);
		// Every emoji is drawn as an 18dp square, whatever the size of its picture.
		int size = dip2px(context, 18);
		while (m.find()) {
			Bitmap bmp = ExpressionControl.AssetBitmapLoader.loadAsset(context, "emoji/" + m.group(1) + ".png");
			if (bmp == null)
				continue;
			BitmapDrawable d = new BitmapDrawable(context.getResources(), bmp);
			d.setBounds(0, 0, size, size);
			// Exclusive on both ends: text typed next to an emoji is not drawn as part of it.
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	public static SpannableString buildEmojiText(Context context, String text) {
		return toSpannable(context, text);
	}

	public static SpannableString buildEmotionText(Context context, String text) {
		return toSpannable(context, text);
	}

	public static SpannableString emojiText(Context context, String text) {
		return toSpannable(context, text);
	}

	public static SpannableString toEmotionText(Context context, String text) {
		return toSpannable(context, text);
	}

	public static SpannableString formatContent(Context context, String text) {
		return toSpannable(context, text);
	}

	public static SpannableString formatText(Context context, String text) {
		return toSpannable(context, text);
	}

	// ---- dates (the server's timestamps are in seconds) -------------------------------------------------

	public static String formatDate(long seconds, String pattern) {
		// A new formatter per call keeps calls from different threads apart; the device's time
		// zone applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
	}

	public static String formatDate(Long seconds, String pattern) {
		// Null becomes timestamp zero, so it formats as that instant, not as an empty string.
		return formatDate(seconds == null ? 0L : seconds.longValue(), pattern);
	}

	public static String formatDate(String seconds, String pattern) {
		long s;
		try {
			// A null string throws here and is caught with the rest, giving ""; " 1700000000 "
			// parses after the trim.
			s = Long.parseLong(seconds.trim());
		} catch (RuntimeException e) {
			// Text that is not a number comes back unchanged, so a value the server already
			// formatted still shows.
			return seconds == null ? "" : seconds;
		}
		return formatDate(s, pattern);
	}

	public static String formatDate(long seconds) {
		// Unlike the other formatDate overloads, this one gives the relative "how long ago" text.
		return formatTime(seconds);
	}

	public static String formatTime(long seconds, String pattern) {
		return formatDate(seconds, pattern);
	}

	public static String formatTime(String seconds, String pattern) {
		return formatDate(seconds, pattern);
	}

	/** How long ago: 刚刚, N分钟前, N小时前, N天前, then the date. */
	public static String formatTime(long seconds) {
		// A timestamp in the future gives a negative difference and so shows as 刚刚.
		long diff = System.currentTimeMillis() / 1000L - seconds;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		if (diff < 86400)
			return diff / 3600 + "小时前";
		if (diff < 86400 * 30)
			return diff / 86400 + "天前";
		// From 30 days on, the day count gives way to the plain date.
		return formatDate(seconds, "yyyy-MM-dd");
	}

	public static String formatTime(Long seconds) {
		// Null becomes zero, far in the past, so it shows the date of timestamp zero.
		return formatTime(seconds == null ? 0L : seconds.longValue());
	}

	/** The time from now until a start time: "N天N小时N分". */
	public static String formatCountdown(long startSeconds) {
		// A start time already passed is clamped to zero, giving "0天0小时0分".
		long left = Math.max(0, startSeconds - System.currentTimeMillis() / 1000L);
		// Seconds are dropped: 90061 seconds left is 1 day, 3661 % 86400 / 3600 = 1 hour, 61 / 60
		// = 1 minute, "1天1小时1分".
		return left / 86400 + "天" + left % 86400 / 3600 + "小时" + left % 3600 / 60 + "分";
	}
}
