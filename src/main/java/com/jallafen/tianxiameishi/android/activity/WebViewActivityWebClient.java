/*
 * Loads every clicked link in the same WebView; returning true marks the load as handled here.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links inside the screen's WebView. */
class WebViewActivityWebClient extends WebViewClient {

	WebViewActivityWebClient(WebViewActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
