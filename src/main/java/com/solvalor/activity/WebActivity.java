/*
 * Hosts a WebView that shows either a URL or an HTML string passed in the Intent, with a top
 * banner, a bottom navigation bar and a share button. onCreate sends app-scheme URLs elsewhere,
 * configures the WebView and two JavaScript bridges, then loads the content. The WebViewClient
 * intercepts every link for special handling, while WebChromeClient progress callbacks drive the
 * loading indicator, the navigation buttons and the loadState steps. JSON read from each finished
 * page reaches JSInterface, which stores share fields and posts messages to the main-thread
 * handler to toggle the share icon and bottom bar. Flings hide or show both bars.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.Serializable;
import java.util.HashMap;

public class WebActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener{
	private View bannerView, bottomBar;
	public TextView titleView;
	private WebView webView;
	private String title;
	private String url;
	/**
	 * URL used for reload and sharing; it starts as the intent URL, is cleared after HTML replaces
	 * about:blank, and is then refilled from the WebView.
	 */
	private String currentUrl;
	/**
	 * Starts at 1 and is set to -1 once onCreate has issued the first load; 2 marks that content
	 * was just loaded, so the next completed progress pass copies the WebView URL into currentUrl
	 * and resets it to -1.
	 */
	private int loadState = 1;
	private String html;
	private ImageView shareImg, backImg, goImg, refreshImg;
	private TranslateAnimation bannerHideAnim, bannerShowAnim, bottomShowAnim, bottomHideAnim;
	private String shareImage, shareTitle, shareMessage, shareUrl, shareNoDisplay;
	private ThirdPlatformUtils shareUtils;
	/**
	 * URL as first received; decides whether handing off an app-scheme link should also close this
	 * screen.
	 */
	private String initialUrl;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_web);
		
		//友盟分享初始化
		shareUtils = new ThirdPlatformUtils(getApplicationContext());
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		html = intent.getStringExtra("html");
		// With neither html nor url supplied, the mobile site home page is shown.
		if (StringUtils.isEmpty(html) && StringUtils.isEmpty(url)) {
			url = "http://m.foodsite.example";
		}
		if (url != null && url.contains("pushinapp")) {
			MessageActivity.shouldShowPushReminder(this, true);
		}

		// App-scheme URLs are routed natively and the screen closes before any view set-up; the
		// return keeps onCreate from touching views that were never bound.
		if (url != null && url.startsWith("beautifulfoods:")) {
			WebActivity.handleAppScheme(this, url);
			this.finish();
			return;
		}
		this.currentUrl = url;
		this.initialUrl = url;
		this.title = intent.getStringExtra("title");

		// Must run after title and html are read from the intent, because initViews uses both.
		initViews();
		 
		
		refreshImg = (ImageView) findViewById(R.id.web_refresh_img);
		backImg = (ImageView) findViewById(R.id.web_back_img);
		goImg = (ImageView) findViewById(R.id.web_go_img);
		backImg.setOnClickListener(this);
		goImg.setOnClickListener(this);
		
		// 36000 degrees over 80000 ms is 100 turns at 0.8 s each at a linear rate; INFINITE repeat
		// keeps it spinning until onProgressChanged clears it.
		RotateAnimation refreshAnim = new RotateAnimation(0.0f, 36000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		refreshAnim.setDuration(80000);
		refreshAnim.setRepeatMode(Animation.RESTART);
		refreshAnim.setRepeatCount(Animation.INFINITE);
		refreshAnim.setStartOffset(0);
		refreshAnim.setInterpolator(new LinearInterpolator());
		
		refreshImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh does nothing for HTML-only content (no url) or while the WebView shows
				// about:blank.
				if (StringUtils.isEmpty(url) || "about:blank".equals(webView.getUrl())) {
					return;
				}
				refreshImg.setSelected(true);
				refreshImg.startAnimation(refreshAnim);
				webView.reload();
			}
		});
		
		bottomBar = findViewById(R.id.web_bottom_lay);
		
		webView = (WebView) findViewById(R.id.lay_web_control);
		
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);  
        
        String oldAgent = webView.getSettings().getUserAgentString();
        
        // Pages see the default agent string followed by a marker carrying the app version.
        webView.getSettings().setUserAgentString(oldAgent + "/beautifulfoodsMs(" + UserSession.getAppVersion() + ")");

        Log.e("agent", webView.getSettings().getUserAgentString());
        // getAppUidInterface.getAppUid() requests the user id through handler message 5;
        // share_wap.gethtmlData() is invoked from onPageFinished with the page's mobile_json
        // value.
        webView.addJavascriptInterface(new JsGetUidInterface(), "getAppUidInterface");
		webView.addJavascriptInterface(new JSInterface(), "share_wap");
		webView.requestFocus();

		webView.setDownloadListener(new FileDownloadListener());
		
		webView.setWebViewClient(new WebViewClient() {   
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checked in order: openYuanLiaoLink, app scheme, tel/mailto, then http. Every
				// path returns true, so the WebView never navigates on its own; http(s) links are
				// loaded explicitly and any other scheme is dropped.
				if (openYuanLiaoLink(WebActivity.this, url, webView)) {
					return true;
				}
				if (url.startsWith("beautifulfoods:")) {
					WebActivity.handleAppScheme(WebActivity.this, url);
					// After an app-scheme hand-off, the screen closes only when it was opened on a
					// watch.php page.
					if (initialUrl.startsWith("http://home.foodsite.example/watch.php?id=")) {
						WebActivity.this.finish();
					}
					return true;
				}
				
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					// The prefix is stripped so only the address goes into EXTRA_EMAIL; the link
					// then fails the http check below and is not loaded.
					url = url.replace("mailto:", "");
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url});
					startActivity(Intent.createChooser(email, "send"));
				}
				if(url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title is stored as a fallback share title before the bridge call, which
				// may overwrite it with the page's own value.
				shareTitle = view.getTitle();
				view.loadUrl("javascript:window.share_wap.gethtmlData(document.getElementById('mobile_json').value);");
				super.onPageFinished(view, url);
			}  
		});
		
		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title is shown only when no title came with the intent.
				if (StringUtils.isEmpty(WebActivity.this.title) && !StringUtils.isEmpty(title)) {
					titleView.setText(title);
				}
			}
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Pads the page body 70px top and 44px bottom on every progress update, so the
				// padding is reapplied while the document is still loading.
				view.loadUrl("javascript:document.body.style.paddingTop=\"70px\";"
						+ "javascript:document.body.style.paddingBottom=\"44px\"; void 0");
				
				// The indicator is shown once, on the first update below 60; any other call runs
				// the completion path that refreshes nav buttons, stops the refresh spinner and
				// hides the indicator.
				if (progress < 60 && !loadingStarted) {
					showLoading(STATE_LOADING);
					loadingStarted = true;
				} else {
	    			updateNavButtons();
	    			// about:blank was loaded instead of a page: show the html content
	    			if (!StringUtils.isEmpty(currentUrl) && currentUrl.equals("about:blank") 
	    					&& "about:blank".equals(webView.getUrl())) {
	    				webView.loadDataWithBaseURL("http://static.foodsite.example/",
	    	    				html, "text/html", "utf-8", null);
	    				loadState = 2;
	    				currentUrl = null;
	    				return;
					}
	    			refreshImg.clearAnimation();
	    			refreshImg.setSelected(false);
	    			if (loadingStarted) {
	    				hideLoading();
	    				loadingStarted = false;
					}
	    			
	    			// After an HTML load, or for HTML content without a URL, the WebView's URL
	    			// becomes currentUrl so refresh and share have a target.
	    			if (loadState == 2 || (!StringUtils.isEmpty(html) && StringUtils.isEmpty(currentUrl))) {
	    				if (view!=null && view.getUrl()!=null) {
	    					currentUrl = view.getUrl();
	    				}
		    			loadState = -1;
					}
				}

				// At full progress in state 1, the content is loaded once and the state moves to
				// 2.
				if (loadState == 1 && progress == 100) {
					loadState = 2;
					if (StringUtils.isEmpty(html)) {
						webView.loadUrl(currentUrl);
					} else {
						webView.loadDataWithBaseURL("http://static.foodsite.example/",
							html, "text/html", "utf-8", null);
					}
				}
				super.onProgressChanged(view, progress);
			}
		};
		
		webView.setWebChromeClient(wvcc);
		
		if (StringUtils.isEmpty(html)) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL("http://static.foodsite.example/",
					html, "text/html", "utf-8", null);
		}
		loadState = -1;
		// Registers under type 0 so onAction runs on those broadcasts; onDestroy removes the
		// listener.
		CenterBroadcastReceiver.requireInstance().addListener(0, this);
	}

	@Override
	public void onAction(int type, Intent data){
		// The user id is only sent to pages on the site's own hosts.
		if (!isOwnSiteUrl(webView.getUrl())) {
			return;
		}
		webView.loadUrl("javascript:show('" + UiUtils.encode(UserSession.getUid()) + "')");
	}

	private static boolean isOwnSiteUrl(String pageUrl) {
		if (StringUtils.isEmpty(pageUrl)) {
			return false;
		}
		Uri uri = Uri.parse(pageUrl);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null
				|| !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("foodsite.example") || host.endsWith(".foodsite.example");
	}
	
	private void showBanner(){
		// Built once and reused; it starts two banner heights above the final spot, and fillAfter
		// keeps the banner where the animation ends.
		if (bannerShowAnim == null) {
			//参数说明：
			//fromXType
			//fromXValue为float值，表示动画开始位置在x轴的横坐标
			//toXType
			//toXValue为float值，表示动画结束位置在x轴的横坐标
			//fromYType
			//fromYValue为float值，表示动画开始位置在y轴的纵坐标
			//toYType
			//toYValue为float值，表示动画结束位置在y轴的纵坐标
			bannerShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -2,
					Animation.RELATIVE_TO_SELF, 0);
			bannerShowAnim.setDuration(300);
			bannerShowAnim.setFillAfter(true);
		}
		bannerView.startAnimation(bannerShowAnim);
	}
	
	private void hideBanner(){
		if (bannerHideAnim == null) {
			// Moves the banner up by twice its own height; fillAfter leaves it there until
			// showBanner runs.
			bannerHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -2);
			bannerHideAnim.setDuration(300);
			bannerHideAnim.setFillAfter(true);
		}
		bannerView.startAnimation(bannerHideAnim);
	}
	/**
	 * Created on the main thread, so view changes requested from JavaScript bridge threads run
	 * here: 1 hides and 4 shows the share icon, 2 hides and 3 shows the bottom bar, 5 sends the
	 * uid or opens login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				shareImg.setVisibility(View.GONE);
			} else if(msg.what == 4){
				shareImg.setVisibility(View.VISIBLE);
			} else if(msg.what == 2){//hide
				hideBottomBar();
				// barState is set after hiding, so hideBottomBar's own "1" guard doesn't block it;
				// for showing it becomes "0" first for the same reason.
				barState = "1";
			} else if(msg.what == 3){//show
				barState = "0";
				showBottomBar();
			} else if (msg.what == 5) {
				if (!isOwnSiteUrl(webView.getUrl())) {
					return;
				}
				if (UserSession.isLoggedIn()) {
					webView.loadUrl("javascript:show('" + UiUtils.encode(UserSession.getUid()) + "')");
				} else {
					startActivity(new Intent(WebActivity.this, LoginActivity.class));
				}
			}
		}
	};
	/**
	 * "" until a page speaks, "1" after it asks to hide the bar, "0" after it asks to show it;
	 * while "1", both bar methods return early, so flings cannot move the bar.
	 */
	private String barState = "";
	final class JSInterface implements Serializable {
		@JavascriptInterface 
		public void gethtmlData(String jsondata) {
			if(!StringUtils.isEmpty(jsondata)) {
				// Share fields are overwritten on each page, including with null when a key is
				// absent.
				HashMap<String, String> map = JsonUtils.toMap(jsondata);
				if (map == null) return;
				shareImage = map.get("mobile_share_image");
				shareTitle = map.get("mobile_share_title");
				shareMessage = map.get("mobile_share_message");
				shareUrl = map.get("mobile_share_url");
				shareNoDisplay = map.get("mobile_share_nodisplay");
				String temp = map.get("mobile_bar_nodisplay");
				// A bar message is sent only on change: "1" against barState "" posts 2, a
				// repeated "1" posts nothing.
				if (!StringUtils.isEmpty(temp) && !temp.equals(barState)) {
					if(temp.equals("1")){
						handler.sendEmptyMessage(2);
					} else{
						handler.sendEmptyMessage(3);
					}
				}
				if (!StringUtils.isEmpty(shareNoDisplay)) {
					if (shareNoDisplay.equals("1")) {
						handler.sendEmptyMessage(1);
					} else{
						handler.sendEmptyMessage(4);
					}
				}
			}
		}
	}
	//JS调用安卓方法
	public class JsGetUidInterface implements Serializable {
		@JavascriptInterface
		public void getAppUid() {
			// Posts instead of acting directly because bridge methods run off the UI thread.
			handler.sendEmptyMessage(5);
		}
	}
	private void showBottomBar() {
		if (!StringUtils.isEmpty(barState) && barState.equals("1")) {
			return;
		}

		if (bottomShowAnim == null) {
			// Slides up from one bar height below; onAnimationStart resets bottomMargin to 0 so
			// the bar takes layout space again.
			bottomShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			bottomShowAnim.setDuration(300);
			bottomShowAnim.setFillAfter(true);
			bottomShowAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
					params.bottomMargin = 0;
					bottomBar.setLayoutParams(params);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		bottomBar.startAnimation(bottomShowAnim);
	}
	
	private void hideBottomBar() {
		if (!StringUtils.isEmpty(barState) && barState.equals("1")) {
			return;
		}

		if (bottomHideAnim == null) {
			bottomHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			bottomHideAnim.setDuration(300);
			bottomHideAnim.setFillAfter(true);
			bottomHideAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
					// After hiding, a negative margin equal to the height (44px becomes -44)
					// pushes the bar out of the layout so it no longer holds space.
					params.bottomMargin = -params.height;
					bottomBar.setLayoutParams(params);
				}
			});
		}
		bottomBar.startAnimation(bottomHideAnim);
	}
	
	public static boolean openYuanLiaoLink(BaseActivity activity, String url, WebView webView) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		String subUrl = null;
		if (url.startsWith("http://www.foodsite.example/YuanLiao/")) {
			subUrl = url.replace("http://www.foodsite.example/YuanLiao/", "");
		}
		else if (url.startsWith("https://www.foodsite.example/YuanLiao/")) {
			subUrl = url.replace("https://www.foodsite.example/YuanLiao/", "");
		}
		if (!StringUtils.isEmpty(subUrl)) {
			//加拼音
			final int slashIndex = subUrl.indexOf("/");
			if (slashIndex > 1) {
				final String param = subUrl.substring(0, slashIndex);
				Intent recipeCategoryIntent = new Intent(activity, RecipeListActivity.class);
				recipeCategoryIntent.putExtra("_id_String", param);
				recipeCategoryIntent.putExtra("type", 5);
				recipeCategoryIntent.putExtra("title", webView.getTitle());
				recipeCategoryIntent.putExtra("is_pinyin", true);
				activity.startActivity(recipeCategoryIntent);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false when WelcomeActivity.routeUri gives anything other than -1, and true
	 * otherwise, including for null; callers in this class ignore the result.
	 */
	public static boolean handleAppScheme(Activity activity, String url) {
		if (url == null) {
			return true;
		}
		final Uri uri = Uri.parse(url);
		if (uri == null) {
			return true;
		}
		if (WelcomeActivity.routeUri(activity, uri, false) != -1) {
			return false;
		}
		return true;
	}
	
	public class FileDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads go to ACTION_VIEW; when no app can open the link, the exception is
			// swallowed and nothing happens.
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// 没有可处理该链接的应用
			}
		}
	}
	
	private long lastFlingTime = 0;
	private boolean bannerVisible = true;
	
	@Override
	public void onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
			float velocityY) {
		super.onFling(startEvent, endEvent, velocityX, velocityY);
		// A fling within 400 ms of the previous one is ignored. Vertical travel over 50px then
		// toggles both bars: start y 600 and end y 500 gives 100 upward, hiding them;
		// bannerVisible makes each direction act only once.
		if (lastFlingTime > System.currentTimeMillis() - 400) {
			return;
		}
		lastFlingTime = System.currentTimeMillis();
		float fromY = startEvent.getY(); 
		float toY = endEvent.getY();
		if (bannerVisible && fromY - toY > 50 && Math.abs(velocityY) > 0) {
			bannerVisible = false;
			hideBanner();
			hideBottomBar();
		}  else if(!bannerVisible && toY - fromY > 50 && Math.abs(velocityY) > 0){
			bannerVisible = true;
			showBanner();
			showBottomBar();
		}
	}
	
	/**
	 * With exit true, the screen closes when nothing is loaded, when the WebView is on the
	 * starting URL, or after history runs out; otherwise history steps back. With exit false those
	 * closing cases do nothing.
	 */
	private void goBackOrExit(boolean exit) {
		//未加载url，直接finish
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(webView.getUrl())) {
			if (exit) {
				finish();
			}
			return;
		}
		
		if (url.equals(webView.getUrl()) ) {
			if (exit) {
				finish();
			}
			return;
		}
		
		String hostString = null;
		if (url.startsWith("https")) {
			hostString = url.substring(5, url.length());
		} else if (url.startsWith("http")) {
			hostString = url.substring(4, url.length());
		}
		if (hostString != null && webView.getUrl().endsWith(hostString)) {
			if (exit) {
				finish();
			}
			return;
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (exit) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		goBackOrExit(true);
	}

	protected boolean setupTitleBar() {
		return false;
	}

	@Override
	public void onBackAction() {
	}
	
	/**
	 * A button is selected when its direction is unavailable: forward without forward history,
	 * back without back history or while still on the starting URL.
	 */
	public void updateNavButtons() {
		if (webView.canGoForward()) {
			goImg.setSelected(false);
		} else {
			goImg.setSelected(true);
		}
		
		if (webView.canGoBack()) {
			if (StringUtils.isEmpty(url) || url.equals(webView.getUrl()) ) {
				backImg.setSelected(true);
				return;
			}
			backImg.setSelected(false);
		} else {
			backImg.setSelected(true);
		}
	}

	/**
	 * True between showing the indicator in onProgressChanged and hiding it there.
	 */
	private boolean loadingStarted = false;

	public void initViews() {
		bannerView = findViewById(R.id.lay_web_banner);
		shareImg = (ImageView) findViewById(R.id.lay_web_banner_share);
		// The share button is shown and clickable only for URL content, not for HTML strings.
		if (StringUtils.isEmpty(html)) {
			shareImg.setVisibility(View.VISIBLE);
			shareImg.setOnClickListener(this);
		}
		titleView = (TextView) findViewById(R.id.lay_web_banner_title);
		findViewById(R.id.lay_web_banner_back).setOnClickListener(this);
		findViewById(R.id.lay_web_banner_back)
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onBackLongClick();
						return true;
					}
				});
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}
	
	/**
	 * URL falls back from currentUrl to url to the home page; the invite URL needs login, then
	 * gets the uid appended ("…/clickshareurl/42/") and the user name prefixed to the message.
	 * Filled-in defaults stay in the fields, so a later share reuses them unless gethtmlData
	 * overwrites them.
	 */
	private void share() {
		if (StringUtils.isEmpty(shareUrl)) {
			shareUrl = currentUrl;
		}
		if(StringUtils.isEmpty(shareUrl)){
			shareUrl = url;
		}
		if(StringUtils.isEmpty(shareUrl)){
			shareUrl = "http://m.foodsite.example/";
		}
		if (shareUrl.equals("http://m.foodsite.example/inviter/clickshareurl/") && !UserSession.isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (StringUtils.isEmpty(shareImage)) {
			shareImage = "http://static.foodsite.example/v6/img/lib/applogo.png";
		}
		if (StringUtils.isEmpty(shareTitle)) {
			if (StringUtils.isEmpty(title)) {
				shareTitle = "好菜谱";
			} else {
				shareTitle = title;
			}
		}
		if (StringUtils.isEmpty(shareMessage)) {
			shareMessage = "好菜谱 —— 让吃更美好 ！";
		}
		if (shareUrl.equals("http://m.foodsite.example/inviter/clickshareurl/")) {
			shareUrl = shareUrl + UserSession.getUid() + "/";
			shareMessage = UserSession.getUserName() + shareMessage;
		}
		shareUtils.show_share_pop(this, shareTitle, shareMessage, shareImage, null, shareUrl);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addListener call in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The banner back button closes at once, whereas web_back_img only steps back through
		// history.
		case R.id.lay_web_banner_back:
			finish();
			break;
		case R.id.lay_web_banner_share:
			share();
			break;
		case R.id.web_back_img:
			goBackOrExit(false);
			break;
		case R.id.web_go_img:
			webView.goForward();
			break;
		default:
			break;
		}
	}
}
