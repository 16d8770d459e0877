/*
 * Fills TjGuanzhuActivity's list of recommended users from a response and shows it; on failure it
 * shows a reload view whose tap calls loadRecommendUsers again.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/** The recommended users: listed, or the reload view on failure. */
class RecommendUsersCallback extends AsyncHttpResponseHandler {

	private final TjGuanzhuActivity activity;

	RecommendUsersCallback(TjGuanzhuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		// The list is cleared first, so a retry does not double the rows, and a new adapter is set
		// on each success.
		activity.listInfo.data.clear();
		CommentParser.parseList(activity.listInfo, content);
		activity.adapter = new RecommendUserAdapter(activity, activity.listInfo.data);
		activity.listView.setAdapter(activity.adapter);
		activity.showContentView();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.showReloadView(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				activity.loadRecommendUsers();
			}
		});
	}
}
