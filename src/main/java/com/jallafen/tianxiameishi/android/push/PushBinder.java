package com.jallafen.tianxiameishi.android.push;

import android.os.Binder;

/** Hands the running PushService to a bound client. */
class PushBinder extends Binder {

	private final PushService service;

	PushBinder(PushService service) {
		this.service = service;
	}

	PushService getService() {
		return service;
	}
}
