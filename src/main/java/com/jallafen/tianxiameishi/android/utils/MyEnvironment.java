/*
 * Two static flags read by other code. They change only when checkNetWorkStatus or
 * checkSdcardStatus runs, so they can be stale between calls.
 */
package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/** Network (0 none, 1 wifi, 2 mobile) and SD card state, read at start. */
public class MyEnvironment {

	public static int mCurrentNetWorkStatus = 0;
	public static boolean mSdcardAvailable = false;

	public static void checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No service, no active network, or a network not yet connected all give 0.
		if (info == null || !info.isConnected()) {
			mCurrentNetWorkStatus = 0;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			mCurrentNetWorkStatus = 1;
		} else {
			// Any connected type other than wifi counts as 2.
			mCurrentNetWorkStatus = 2;
		}
	}

	public static void checkSdcardStatus() {
		mSdcardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
