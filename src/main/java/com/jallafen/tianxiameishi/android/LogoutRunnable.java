/*
 * Deletes cached files in two places, a folder under external storage and the app's own cache
 * directory, each handed to MyApplication.cleanOldFiles.
 */
package com.jallafen.tianxiameishi.android;

import android.os.Environment;

/** Clears the image cache folder on logout. */
class LogoutRunnable implements Runnable {

	private final MyApplication app;

	LogoutRunnable(MyApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		MyApplication.cleanOldFiles(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/valdadex/valdadex/cache/");
		MyApplication.cleanOldFiles(app.getCacheDir().getAbsolutePath());
	}
}
