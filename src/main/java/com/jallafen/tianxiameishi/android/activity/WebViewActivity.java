/*
 * Opens the URL from the "url" Intent extra in a WebView with JavaScript on and caching off. Page
 * and browser events go to the activity's own client classes, each of which is given this
 * activity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jallafen.tianxiameishi.android.R;

public class WebViewActivity extends TempletActivity{

	ProgressBar progressBar;
	WebView webView;
	String url;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		setContentView(R.layout.base_webview_layout);
		progressBar = (ProgressBar) findViewById(R.id.base_webview_progress);
		webView = (WebView) findViewById(R.id.base_webview_id);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);	
		// With LOAD_NO_CACHE, every load goes to the network rather than the local cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setHorizontalScrollBarEnabled(false);//水平不显示
		webView.setHorizontalScrollbarOverlay(false);//水平不显示
		webView.setWebChromeClient(new WebViewActivityChromeClient(this));	
		webView.setWebViewClient(new WebViewActivityWebClient(this));
		webView.loadUrl(url);
	}

}
