/*
 * Keeps a single static dialog: showing one first dismisses any earlier one, and both steps catch
 * and print any exception instead of passing it on.
 */
package com.jallafen.tianxiameishi.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The one "loading" dialog of the screens that don't keep their own. */
public class ProgressDialogUtils {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage("请稍等...");
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissProgressDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss threw, so the next show starts fresh.
		dialog = null;
	}
}
