package com.jallafen.tianxiameishi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A login or logout: the settings' account rows are redrawn; after a logout the screen closes. */
class LoginReceiver2 extends BroadcastReceiver {

	private final SettingsActivity activity;

	LoginReceiver2(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.app.isLoggedIn()) {
			activity.finish();
			return;
		}
		activity.accountAdapter.notifyDataSetChanged();
		activity.userInfoAdapter.notifyDataSetChanged();
	}
}
