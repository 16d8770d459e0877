/*
 * Runnable that has MyApplication.cleanOldFiles clean a cache folder whose path is built from the
 * external storage root.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Environment;

import com.jallafen.tianxiameishi.android.MyApplication;

/** The daily start task: clears the image cache folder. */
class WelcomeStartupTask implements Runnable {

	private final WelcomeActivity activity;

	WelcomeStartupTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MyApplication.cleanOldFiles(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/valdadex/valdadex/cache/");
	}
}
