/*
 * Help screen that loads a fixed help page into a WebView. Links tapped inside the page are not
 * followed in place. Each one opens a new WebActivity with the link in its "url" extra. The banner
 * back button finishes the screen. Two help entries open their target screen only for a logged-in
 * user and send other users to LoginActivity.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.UserSession;

public class LuckyHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_lucky_help);

		WebView webView = (WebView) findViewById(R.id.lay_lucky_help_webview);
		webView.loadUrl("https://static.recipehub.example/v6/help/index.html");
		// Returning true stops the WebView from navigating, so the help page stays loaded behind
		// the new screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(LuckyHelpActivity.this,
						WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			};
		});
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		View back = findViewById(R.id.base_banner_back_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		title.setText("帮助");
		title.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.lay_lucky_help_my_lay:
			// Not logged in means login first. The help entry is not opened afterwards by this
			// code.
			if (UserSession.isLogin()) {
				startActivity(new Intent(LuckyHelpActivity.this,
						PaiListMyHelp.class));
			} else {
				startActivity(new Intent(LuckyHelpActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.lay_lucky_help_upload_lay:
			if (UserSession.isLogin()) {
				Intent intent = new Intent(LuckyHelpActivity.this,
						PaiUpLoad.class);
				intent.putExtra("paiTypeIndex", 7);
				startActivity(intent);
			} else {
				startActivity(new Intent(LuckyHelpActivity.this,
						LoginActivity.class));
			}
			break;
		}
	}
}
