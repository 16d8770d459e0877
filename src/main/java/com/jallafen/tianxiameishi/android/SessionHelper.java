package com.jallafen.tianxiameishi.android;

import android.app.Activity;

/** Refreshes the signed-in user's counts for the side menu when a menu screen opens. */
public class SessionHelper {

	public SessionHelper(Activity activity) {
		MyApplication app = (MyApplication) activity.getApplication();
		if (app.isLoggedIn() && app.userInfo.getuId() != null) {
			app.requestUserCenter(app.userInfo.getuId(), null);
		}
	}
}
