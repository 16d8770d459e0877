package com.jallafen.tianxiameishi.android.push;

import android.os.Binder;

/** The binder of the running PushService, for a bound client. */
class PushBinder extends Binder {

	private final PushService service;

	PushBinder(PushService service) {
		this.service = service;
	}
}
