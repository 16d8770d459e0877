/*
 * Fills BlogActivity's title and comment count from a blog detail answer, parsed for its "title"
 * and "replynum" tags.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.util.HashMap;

/** Blog detail answer: its title and comment count. */
class BlogLoadCallback extends AsyncHttpResponseHandler {

	private final BlogActivity activity;

	BlogLoadCallback(BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"title", "replynum"});
		// An answer that cannot be parsed leaves both the title and the count as they were.
		if (result == null) {
			return;
		}
		// An empty title keeps the screen's current one.
		if (result.get("title") != null && result.get("title").length() > 0) {
			activity.setTitle(result.get("title"));
		}
		// A missing or empty count shows "0".
		String num = result.get("replynum");
		activity.commentNumView.setText(num == null || num.length() == 0 ? "0" : num);
	}
}
