package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.SyncHttpClient;

/** The recipe list's background loader; a failed load is logged, and the screen shows null as a network error. */
class RecipeListSyncClient extends SyncHttpClient {

	RecipeListSyncClient(RecipeListActivity activity) {
	}

	@Override
	protected void onRequestFailed(Throwable error) {
		android.util.Log.w("RecipeListActivity", "load failed: " + error);
	}
}
