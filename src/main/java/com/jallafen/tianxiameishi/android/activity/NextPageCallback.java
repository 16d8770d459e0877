/*
 * Parses a further page into RecipeListActivity's dataInfo and redraws the list. On failure it
 * steps pageIndex back and resets the load-more footer, so the same page can be asked for again.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/** A further page of recipes, added below the ones shown. */
class NextPageCallback extends AsyncHttpResponseHandler {

	private final RecipeListActivity activity;

	NextPageCallback(RecipeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		CommentParser.parseRecipeList(activity.dataInfo, content);
		activity.updateList();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.pageIndex--;
		activity.listView.resetLoadMoreFooter();
	}
}
