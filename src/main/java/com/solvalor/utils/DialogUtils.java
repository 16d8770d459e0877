/*
 * Builds and shows one AlertDialog per call: every other method fills in a missing title or
 * dismiss listener with null and delegates to the eight-argument showDialog, which is the only
 * place a dialog is made. That method returns null without showing anything when the context is
 * null or is an Activity that is already finishing, so callers cannot assume a dialog appeared. A
 * button's text decides whether it exists; its listener may still be null.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs: an optional title, a message and up to two buttons (a null text
 * leaves the button out), each running its listener and closing the dialog; the dismiss listener
 * runs however the dialog closes.
 */
public class DialogUtils {

	/** A dialog button's action. */
	public interface DialogClickListener {
		/**
		 * Takes no arguments, so a listener that needs its dialog or screen has to capture them
		 * itself.
		 */
		void onClick();
	}

	/**
	 * This and ConfirmListener add nothing to DialogClickListener; any of the three can be passed
	 * wherever a DialogClickListener is expected.
	 */
	public interface OnDialogClickListener extends DialogClickListener {
	}

	public interface ConfirmListener extends DialogClickListener {
	}

	/**
	 * Returns the shown dialog, or null when nothing was shown; for example showDialog(activity,
	 * null, "msg", "OK", null, l, null, null) on a live activity gives an untitled dialog with one
	 * button that runs l.
	 */
	public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
			final DialogClickListener onPositive, final DialogClickListener onNegative,
			DialogInterface.OnDismissListener onDismiss) {
		// Only an Activity is tested for finishing; any other non-null context passes this check
		// whatever its state.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
			return null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the title area out rather than showing it empty.
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		// The button is added whenever its text is non-null, even with a null onPositive.
		if (positive != null)
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no listener the click does nothing beyond closing the dialog.
					if (onPositive != null)
						onPositive.onClick();
				}
			});
		// Same rule as the positive button; UpdateHelper passes a null text here to leave only its
		// update button.
		if (negative != null)
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onNegative != null)
						onNegative.onClick();
				}
			});
		AlertDialog dialog = builder.create();
		// Attached before show so that no dismissal can happen before the listener is in place.
		if (onDismiss != null)
			dialog.setOnDismissListener(onDismiss);
		dialog.show();
		// Only this overload hands the dialog back; every wrapper below discards it.
		return dialog;
	}

	/**
	 * Same dialog as the eight-argument showDialog; the result is dropped, so the caller cannot
	 * tell whether anything was shown.
	 */
	public static void showAlertDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showChoiceDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	/**
	 * No title and no dismiss listener; showConfirmDialog with six arguments, showDialog with six
	 * and showSimpleDialog build the same dialog.
	 */
	public static void showConfirm(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showConfirmDialog(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, null);
	}

	/**
	 * Unlike the six-argument showConfirmDialog above, this overload takes a title and a dismiss
	 * listener.
	 */
	public static void showConfirmDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showDetailDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showDetailDialogWithDismiss(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	/**
	 * With four strings the first one is the message; in the seven-argument overload that follows,
	 * the first string is the title.
	 */
	public static void showDialog(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, null);
	}

	/**
	 * Dismiss listener but no title, the same as showDismissDialog.
	 */
	public static void showDialog(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showDialogWithDismiss(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showDismissDialog(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	/**
	 * Nothing here is specific to permissions: the same dialog as showDialogWithDismiss.
	 */
	public static void showPermissionDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showSimpleDialog(Context context, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, null, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showTitleConfirmDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showTitleDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, null);
	}

	public static void showTitleDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}

	public static void showTitledDialog(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, null);
	}

	/**
	 * Builds exactly what showDialogWithDismiss and the eight-argument showTitleDialog build.
	 */
	public static void showTitledDialogWithDismiss(Context context, String title, String message, String positive, String negative, DialogClickListener onPositive, DialogClickListener onNegative, DialogInterface.OnDismissListener onDismiss) {
		showDialog(context, title, message, positive, negative, onPositive, onNegative, onDismiss);
	}
}
