/*
 * Empties three cache folders: the external one, the app's cache directory and its images
 * subfolder. Then it dismisses the progress dialog and shows a toast on the UI thread.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Environment;

import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;

/** Deletes the cached pictures and answers, then tells the user. */
class ClearCacheRunnable implements Runnable {

	private final SettingsActivity activity;

	ClearCacheRunnable(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MyApplication.cleanOldFiles(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/valdadex/valdadex/cache/");
		MyApplication.cleanOldFiles(activity.getCacheDir().getAbsolutePath());
		MyApplication.cleanOldFiles(new File(activity.getCacheDir(), "images").getAbsolutePath());
		// The dialog and the toast are posted to the UI thread, so run() itself may run on a
		// background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null and isShowing checks let this run even when no dialog was opened or it
				// is already closed.
				if (activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
					activity.progressDialog4.dismiss();
				}
				ToastUtil.showTextToast(activity, "缓存已清除");
			}
		});
	}
}
