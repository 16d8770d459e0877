package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The last help slide's start button: on to the home screen. */
class StartButtonClickListener implements View.OnClickListener {

	private final StartHelpActivity activity;

	StartButtonClickListener(StartHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, HomeActivity.class));
		activity.finish();
	}
}
