/*
 * Shows an ingredient's "认识与选购" page in one WebView. onCreate finishes if the "id" extra is null,
 * then inflates the layout, sets up the banner and configures the WebView with JavaScript, a
 * user-agent suffix and link routing. loadRecognition fetches a map with "css" and "content" and
 * renders both as one HTML document. A failure shows a toast and an error view whose click
 * retries.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

import java.util.HashMap;

public class ShiCaiRenShiActivity extends BaseActivity {
	@SuppressLint("SetJavaScriptEnabled")
	private WebView webView;

	/**
	 * Comes from the "id" extra; only null ends the activity, so an empty string is still sent in
	 * the request.
	 */
	private String recognitionId;
	private Activity activity;

	@Override
	protected boolean hasBanner() {
		return true;
	}

	public void setupBanner() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backIcon = (ImageView) findViewById(R.id.base_banner_back_left);

		titleView.setVisibility(View.VISIBLE);
		titleView.setText("认识与选购");
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recognitionId = getIntent().getStringExtra("id");
		if (recognitionId == null) {
			finish();
			return;
		}

		// The layout has to be set before setupBanner and the WebView lookup, because both use
		// findViewById.
		setContentView(R.layout.lay_shicai_renshi);
		setupBanner();

		activity = this;

		webView = (WebView) findViewById(R.id.lay_shicai_renshi_webview);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);

		// Appends "/MSC_Android_" and the version name to the default agent, e.g. version "5.1"
		// gives a suffix of "/MSC_Android_5.1".
		String ua = webView.getSettings().getUserAgentString();
		String version = UserSession.getVersionName();
		ua = ua + "/MSC_Android_" + version;
		webView.getSettings().setUserAgentString(ua);

		webView.setWebViewClient(new WebViewClient() {
			// The app-scheme branch returns handleAppScheme's result; all other branches return
			// true, so the WebView never loads them itself. tel: opens the dialer, mailto: strips
			// its prefix for a mail chooser, and anything else opens in WebActivity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("beautifulfoods://com.solvalor.com/open")) {
					return WebActivity.handleAppScheme(
							ShiCaiRenShiActivity.this, url);
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);

				} else if (url.startsWith("mailto:")) {
					String email = url.replace("mailto:", "");
					Intent data = new Intent(Intent.ACTION_SEND);
					data.setType("message/rfc822");
					data.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
					startActivity(Intent.createChooser(data, "send"));
				} else {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});

		loadRecognition();
	}

	private void loadRecognition() {
		showLoadingView(STATE_LOADING);
		ApiClient.getIngredientRecognition(this, String.valueOf(recognitionId),
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						// The result is cast to a map of strings; a null or empty map counts as a
						// failure and uses -99.
						HashMap<String, String> hashMap = (HashMap<String, String>) result;
						if (hashMap == null || hashMap.isEmpty()) {
							onFailure(-99);
							return;
						}
						// Hidden before the page is built, so the page shows once it loads.
						hideLoadingView();

						// "$kongge$" stands for a space in the served markup
						String css = hashMap.get("css");
						css = css.replace("$kongge$", " ");
						String html = hashMap.get("content");
						html = html.replace("$kongge$", " ");
						// Puts the css into a style tag and the content into the body, with a
						// viewport fixed at scale 1.0 and phone-number detection turned off.
						String bodyHtml = "<html><head>"
								+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
								+ "<meta name=\"apple-touch-fullscreen\" content=\"yes\">"
								+ "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
								+ "<meta name=\"format-detection\" content=\"telephone=no\">"
								+ "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\">"
								+ "<meta name=\"apple-itunes-app\" content=\"app-id=APP_STORE_ID, app-argument=\">"
								+ "<style>" + css + "</style></head><body>"
								+ html + "</body></html>";

						// Relative URLs in the content resolve against this base; the null history
						// URL leaves no history entry.
						webView.loadDataWithBaseURL(
								"http://static.recipes.example/", bodyHtml,
								"text/html", "utf-8", null);
					}

					@Override
					public void onFailure(int error) {
						UiUtils.showToast(activity, "加载失败");
						showErrorView(STATE_ERROR,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadRecognition();
									}
								});
					}
				});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void handleBack() {
	}
}
