/*
 * Hands the first page's reply to MsgListActivity.onDataLoaded after dismissing the dialog. A
 * failed request passes null instead, so the activity handles both outcomes in one place.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/** The first page of messages. */
class ListInfoLoadHandler extends AsyncHttpResponseHandler {

	private final MsgListActivity activity;

	ListInfoLoadHandler(MsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		activity.onDataLoaded(content);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		activity.onDataLoaded(null);
	}
}
