package com.jallafen.tianxiameishi.android.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's load progress in the screen's progress bar, hidden once loaded. */
class BlogWebChromeClient extends WebChromeClient {

	private final BlogActivity activity;

	BlogWebChromeClient(BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
