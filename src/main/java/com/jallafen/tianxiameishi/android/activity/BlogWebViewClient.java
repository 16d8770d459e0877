/*
 * Loads every link tapped in the page into the same WebView instead of handing it to another app.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links inside the screen's WebView. */
class BlogWebViewClient extends WebViewClient {

	BlogWebViewClient(BlogActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the load is handled here.
		view.loadUrl(url);
		return true;
	}
}
