package com.solvalor.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts, one app-wide progress dialog, a yes/no dialog, the soft keyboard
 * and the server's second timestamps as text.
 */
public class AndroidUtils {

	private static ProgressDialog progressDialog;

	public static void showTextToast(Context context, String text) {
		UiUtils.showToast(context, text);
	}

	public static void showProgressDialog(Activity activity, String message, boolean cancelable) {
		dismissProgressDialog();
		if (activity == null || activity.isFinishing())
			return;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message == null ? "请稍候..." : message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (RuntimeException e) {
			// the screen of the dialog is gone already
		}
		progressDialog = null;
	}

	public static void showDialog(Activity activity, String title, String message, String ok, String cancel,
			DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
		if (activity == null || activity.isFinishing())
			return;
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(ok, onOk)
				.setNegativeButton(cancel, onCancel).show();
	}

	public static void hideSoftInput(View view, Context context) {
		UiUtils.hideKeyboard(view, context);
	}

	public static int dipTopx(Context context, float dp) {
		return UiUtils.dip2px(context, dp);
	}

	public static String easy_timestamp(long seconds) {
		return UiUtils.formatTime(seconds);
	}

	public static String timestamp_to_string(long seconds, String pattern) {
		return UiUtils.formatDate(seconds, pattern);
	}

	/** The time left until a start time in seconds. */
	public static String deteTime(long startSeconds) {
		return UiUtils.formatCountdown(startSeconds);
	}

	public static SpannableString getExpressionText(Activity activity, String text) {
		return UiUtils.toSpannable(activity, text);
	}
}
