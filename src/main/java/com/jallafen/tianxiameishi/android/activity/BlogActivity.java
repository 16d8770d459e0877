/*
 * Shows one blog post whose id comes from the intent. The page body loads in a WebView from a web
 * address built from that id. An API request for the same id runs alongside it and reports to
 * BlogLoadCallback. The comment bar opens the comment screen for this blog with a bottom-up
 * transition.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;

import java.util.HashMap;

public class BlogActivity extends TempletActivity implements View.OnClickListener {
	
	WebView webView;
	ProgressBar progressBar;
	LinearLayout commentLayout;
	TextView commentNumView;
	String blogId;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.blog_comment_layout:
			Intent intent = new Intent(this, PaiRecipeCommentActivity.class);
			// The type extra marks these as blog comments for the shared comment screen.
			intent.putExtra("id", blogId);
			intent.putExtra("type", "blog");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in_bottom_up_anim,
					R.anim.activity_none_anim);
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("日志详情");
		blogId = getIntent().getStringExtra("id");
		
		setContentView(R.layout.blog_detail_layout);
		
		progressBar = (ProgressBar)findViewById(R.id.blog_detail_webview_progress);
		webView = (WebView)findViewById(R.id.blog_detail_webview_id);
		commentLayout = (LinearLayout)findViewById(R.id.blog_comment_layout);
		commentNumView = (TextView)findViewById(R.id.blog_comment_layout_num);
		commentLayout.setOnClickListener(this);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Caching is off, so each open fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		
		webView.setWebChromeClient(new BlogWebChromeClient(this));
		webView.setWebViewClient(new BlogWebViewClient(this));
		// The id is URL-encoded so that characters in it cannot break the query string.
		webView.loadUrl("http://www.foodsite.example/wap.php?ac=blog&id=" + Uri.encode(blogId) + "&do=meishiblog");
		
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", blogId);
        // The response reaches BlogLoadCallback rather than this method.
        ApiClient.request(getApplicationContext(),
						"?ac=newversion&op=blogdetail", map, true, new BlogLoadCallback(this));
	}
}
