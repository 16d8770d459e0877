/*
 * Shows the event's web page from eventDetail.url in a WebView with JavaScript on and a user agent
 * suffixed with "/MSC_Android_" and the client version; setEventDetail must be called before
 * initView loads the page.
 */
package com.solvalor.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.WebActivity;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.sdk.UserSession;

public class ActivityDetailWebFragment extends BaseFragment {

	private WebView webView;
	private EventDetailInfo eventDetail;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_activitydetail_webview;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {

		webView = (WebView) rootView.findViewById(R.id.fragment_activitydetail_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua + "/MSC_Android_" + UserSession.getClientVersion());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs with the app's open scheme go to WebActivity.handleAppScheme, whose result
				// decides the outcome; all others load in this same WebView.
				if (url.startsWith("beautifulfoods://com.solvalor.com/open")) {
					return WebActivity.handleAppScheme(getActivity(), url);
				} else {
					view.loadUrl(url);
					return true;
				}
			}
		});
		webView.loadUrl(eventDetail.url);
	}

	@Override
	public void onClick(View v) {

	}

	public void setEventDetail(EventDetailInfo eventDetail) {
		this.eventDetail = eventDetail;
	}
}
