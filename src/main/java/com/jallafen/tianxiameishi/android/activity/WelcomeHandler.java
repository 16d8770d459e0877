package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** After the splash: the help slides once per version, else the home screen. */
class WelcomeHandler extends Handler {

	private final WelcomeActivity activity;

	WelcomeHandler(WelcomeActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		Class<?> next = activity.isShowStartHelp() ? StartHelpActivity.class : HomeActivity.class;
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}
}
