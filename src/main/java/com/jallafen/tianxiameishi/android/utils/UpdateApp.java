package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version, compared with the newest one the server names. */
public class UpdateApp {

	private final Context context;

	public UpdateApp(Context context) {
		this.context = context;
	}

	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
