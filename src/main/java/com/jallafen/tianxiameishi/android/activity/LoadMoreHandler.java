/*
 * Parses a later page into the shared listInfo and redraws the list.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/** A further page of messages, added below the ones shown. */
class LoadMoreHandler extends AsyncHttpResponseHandler {

	private final MsgListActivity activity;

	LoadMoreHandler(MsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		CommentParser.parseList(activity.listInfo, content);
		activity.refreshListView();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// Stepping the counter back on failure makes the next load ask for the same page again.
		activity.currentPage--;
		activity.listView.resetLoadMoreFooter();
	}
}
