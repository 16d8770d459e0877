package com.jallafen.tianxiameishi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A login or logout elsewhere: the home screen switches its login bar and menu. */
class LoginReceiver extends BroadcastReceiver {

	private final HomeActivity activity;

	LoginReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateLoginView();
	}
}
