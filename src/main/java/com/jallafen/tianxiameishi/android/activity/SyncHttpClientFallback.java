package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.SyncHttpClient;

/** The messages' background loader; a failed load is logged, and the screen shows null as a network error. */
class SyncHttpClientFallback extends SyncHttpClient {

	SyncHttpClientFallback(MsgListActivity activity) {
	}

	@Override
	protected void onRequestFailed(Throwable error) {
		android.util.Log.w("MsgListActivity", "load failed: " + error);
	}
}
