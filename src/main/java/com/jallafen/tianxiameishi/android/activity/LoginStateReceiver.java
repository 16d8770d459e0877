package com.jallafen.tianxiameishi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A login or logout: logged out, the invite screen closes. */
class LoginStateReceiver extends BroadcastReceiver {

	private final InviteFriendActivity activity;

	LoginStateReceiver(InviteFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.app.isLoggedIn()) {
			activity.finish();
		}
	}
}
