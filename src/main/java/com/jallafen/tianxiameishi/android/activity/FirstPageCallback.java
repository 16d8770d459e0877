/*
 * Shows RecipeListActivity's content view and hands onDataLoaded the first page's answer, or null
 * when the request failed, so both cases go through onDataLoaded.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/** The first page of recipes. */
class FirstPageCallback extends AsyncHttpResponseHandler {

	private final RecipeListActivity activity;

	FirstPageCallback(RecipeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		activity.showContentView();
		activity.onDataLoaded(content);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.showContentView();
		activity.onDataLoaded(null);
	}
}
