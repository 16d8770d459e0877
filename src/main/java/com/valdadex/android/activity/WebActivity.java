/*
 * Hosts a WebView that shows either a URL or an inline HTML string from the intent, with back,
 * close and share buttons. openPage checks the input and sends custom-scheme links elsewhere
 * before starting the activity. initWebView then picks the start address, configures the view,
 * registers two JavaScript bridges and installs the clients that route links and track load
 * progress. The bridges run off the main thread and only post numbered messages to messageHandler,
 * which changes the UI on the main thread. Page scripts fill the share fields that share() reads,
 * and login events make notifyPageShow push a token and session into pages that pass isSiteUrl.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StatusBarUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带分享功能的web界面
 */
public class WebActivity extends MscBaseActivity {

    /* --------------- 变量 --------------- */
    private String html, url, initialUrl, currentUrl, shareImage, shareTitle, shareMessage, shareUrl, shareNoDisplay;
    /**
     * Holds the custom view a page asks to show full screen; it is swapped with webView in
     * onShowCustomView and onHideCustomView.
     */
    private FrameLayout fullscreenContainer;
    private WebView webView;
    private ShareDialog shareHelper;
    private ImageView backButton, shareButton;
    /**
     * True between showLoading and hideProgress, so the loader is shown once per load instead of
     * on every progress tick below 60.
     */
    private boolean loadingShown = false;
    //加载状态：初始（1）、重新加载（2）、已加载（-1）
    private int loadState = 1;

    /* --------------- 实现父类 --------------- */
    @Override
    protected boolean useImmersive() {
        return false;
    }

    /* --------------- 入口 --------------- */

    /**
     * 打开网页
     *
     * @param url url
     * @return 是否执行打开操作
     */
    public static boolean openPage(Context context, String url) {
        // Passes no title and no HTML, so url must be non-empty or nothing opens.
        return openPage(context, url, null, null);
    }

    /**
     * Returns false when there is nothing to show or when a custom-scheme link was handed to
     * UriRouter instead; it returns true only after startActivity. When url is present, html is
     * not put into the intent, so url wins.
     */
    public static boolean openPage(Context context, String url, String title, String html) {
        if (context == null) return false;
        if (StringUtils.isEmpty(url) && StringUtils.isEmpty(html)) return false;

        Intent intent = new Intent(context, WebActivity.class);
        if (StringUtils.isEmpty(url)) {
            intent.putExtra("html", html);
        } else {
            // URLs containing this marker also ask MessageSettingActivity to show its prompt, but
            // the page still opens here.
            if (url.contains("pushinapp")) {
                MessageSettingActivity.shouldShowPrompt(context, true);
            } else if (url.startsWith("beautifulfoods:")) {
                // Custom-scheme links never open in this activity, so the caller gets false even
                // though UriRouter may have opened something.
                UriRouter.openUrl(context, url);
                return false;
            }
            intent.putExtra("url", url);
        }
        if (!StringUtils.isEmpty(title)) intent.putExtra("title", title);
        context.startActivity(intent);
        return true;
    }

    /* --------------- 主体方法 --------------- */

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 监听登录广播
        EventBus.getDefault().register(this);

        // Only url is read here; initWebView reads html, and only when url is empty.
        url = getIntent().getStringExtra("url");

        initWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the WebView with the activity keeps page work in step with the
        // activity lifecycle.
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating changes the window fullscreen flags, then posts 7 (enter full screen) or 6
        // (exit) so StatusBarUtil runs from the message queue after this callback returns.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                messageHandler.sendEmptyMessage(7);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                messageHandler.sendEmptyMessage(6);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Posts type 10014 to the other subscribers while this one is still registered.
        EventBus.getDefault().post(new EventMessage(10014));
        // 注销广播监听
        EventBus.getDefault().unregister(WebActivity.this);

        // The WebView is destroyed after unregistering, so no later event can reach notifyPageShow
        // with a destroyed view.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    @Override
    public void onClick(View v) {
        // The back button follows handleBack like the system back key, while close finishes at
        // once whatever the web history holds.
        switch (v.getId()) {
            case R.id.activity_web_back:
                handleBack(true);
                break;
            case R.id.activity_web_close:
                finish();
                break;
            case R.id.activity_web_share:
                share();
                break;
        }
    }

    /* --------------- Handle --------------- */

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 4 hide and show the share button, 5 pushes login data to the page, 6 and
            // 7 leave and enter full screen, and 2 and 3 do nothing. The handler belongs to the
            // main thread because the activity field is created there, so posts from the bridge
            // threads are applied on the UI thread.
            switch (msg.what) {
                case 1:
                    shareButton.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    shareButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // Code 5 acts only when logged in; notifyPageShow also limits it to site
                    // pages.
                    if (UserSession.isLoggedIn()) notifyPageShow();
                    break;
                case 6:
                    StatusBarUtil.exitFullScreen(activity);
                    break;
                case 7:
                    StatusBarUtil.setFullScreen(activity);
                    break;
            }
        }
    };

    /**
     * Runs on the main thread. Unlike code 5 there is no login check here; login events and type
     * 10018 both push credentials again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMessage) {
        if (eventMessage == null) return;
        if (eventMessage.isLoginEvent() || eventMessage.getType() == 10018)
            notifyPageShow();
    }

    /* --------------- 辅助方法 --------------- */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // Picks the start address. With no url, the inline html is used, or a default home address
        // when html is also empty. Online, the bundled privacy and policy asset pages are swapped
        // for their web copies; offline, the web copies are swapped back. For example, when
        // offline the web privacy page becomes the bundled asset file.
        if (StringUtils.isEmpty(url)) {
            html = getIntent().getStringExtra("html");
            if (StringUtils.isEmpty(html)) {
                url = "https://m.foodsite.example";
            }
        } else if (UserSession.isNetworkConnected()) {
            if (url.equals("file:///android_asset/privacy_state.html")) {
                url = "https://static.foodsite.example/v6/help/privacy.html";
            } else if (url.equals("file:///android_asset/policy_state.html")) {
                url = "https://static.foodsite.example/v6/help/policy.html";
            }
        } else {
            if (url.equals("https://static.foodsite.example/v6/help/privacy.html")) {
                url = "file:///android_asset/privacy_state.html";
            } else if (url.equals("https://static.foodsite.example/v6/help/policy.html")) {
                url = "file:///android_asset/policy_state.html";
            }
        }

        // url can still be null when only html was given; the empty string keeps the later equals
        // and startsWith calls from failing.
        if (url == null) url = "";
        // initialUrl stays fixed for the life of the activity, while the chrome client changes
        // currentUrl.
        this.initialUrl = currentUrl = url;
        setContentView(R.layout.activity_web);

        // Pads the banner down by the status bar height so its buttons sit below the status bar.
        findViewById(R.id.activity_web_banner).setPadding(0, getStatusBarHeight(), 0, 0);

        fullscreenContainer = findViewById(R.id.activity_web_fullscrenn_view);
        shareButton = findViewById(R.id.activity_web_share);
        backButton = findViewById(R.id.activity_web_back);
        setBackLongClick(backButton);

        webView = findViewById(R.id.activity_web_webview);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        WebSettings settings = webView.getSettings();
        // 支持javascript
        settings.setJavaScriptEnabled(true);
        //适应pc页面
        settings.setUseWideViewPort(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        // A fixed zoom of 100 stops the system font scale from resizing page text.
        settings.setTextZoom(100);

        //设置可以访问文件
        settings.setAllowFileAccess(true);
        //支持缩放
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持插件
        settings.setPluginState(WebSettings.PluginState.ON);

        // 在UA中追加App标识与版本
        String agent = webView.getSettings().getUserAgentString();
        // Adds an app marker and the version code to the user agent so the server can recognise
        // requests from the app.
        webView.getSettings().setUserAgentString(agent + "/beautifulfoodsMs(" + UserSession.getVersionCode() + ")");

        // 注册JS接口
        JsGetUidInterface jsGetUidInterface = new JsGetUidInterface();
        // Pages call getAppUidInterface.getAppUid(), which only posts code 5.
        webView.addJavascriptInterface(jsGetUidInterface, "getAppUidInterface");

        JSInterface jsInterface = new JSInterface();
        // Pages call share_wap.gethtmlData(json) to supply share fields and to show or hide the
        // share button.
        webView.addJavascriptInterface(jsInterface, "share_wap");

        webView.requestFocus();

        webView.setDownloadListener(new WebDownloadListener());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 优先交给原生页面处理
                if (UriRouter.openIngredientUrl(WebActivity.this, url, null)) {
                    return true;
                }

                // 特殊处理逻辑
                if (url.startsWith("beautifulfoods:")) {
                    UriRouter.openUrl(WebActivity.this, url);

                    // When the activity was opened on the watch page, it closes after the link is
                    // routed.
                    if (initialUrl.startsWith("https://home.foodsite.example/watch.php?id=")) {
                        // 从watch页打开时直接关闭当前页
                        finish();
                    }
                    return true;
                }
                // 尝试打开外部app处理
                if (openExternalApp(url)) {
                    return true;
                }
                // 网页内逻辑
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }

                return true;
            }
        });
        WebChromeClient client = new WebChromeClient() {

            // Rotates first, then swaps the page for the custom view; the rotation leads to
            // onConfigurationChanged, which sets full screen.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                toggleOrientation();
                webView.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(view);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView: rotates back, shows the page again and empties the
                // container.
                toggleOrientation();
                webView.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
                fullscreenContainer.removeAllViews();
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress under 60 shows the loader once. Any other tick refreshes the back
                // button, handles the blank inline page, hides the loader and, in state 2 or for
                // inline HTML with no currentUrl, records the real address and marks the load
                // done.
                if (newProgress < 60 && !loadingShown) {
                    showLoading();
                    loadingShown = true;
                } else {
                    updateBackButton();

                    // When currentUrl and the view are both about:blank, the inline html is
                    // loaded. State 2 and a null currentUrl make a later tick record the real
                    // address. The return keeps the loader up until then.
                    if (!StringUtils.isEmpty(currentUrl) && currentUrl.equals("about:blank") && "about:blank".equals(webView.getUrl())) {
                        String baseUrl = "https://static.foodsite.example/";
                        // The base URL makes relative links in the inline HTML resolve against the
                        // site root.
                        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                        loadState = 2;
                        currentUrl = null;
                        return;
                    }

                    if (loadingShown) {
                        hideProgress();
                        loadingShown = false;
                    }
                    if (2 == loadState || (!StringUtils.isEmpty(html) && StringUtils.isEmpty(currentUrl))) {
                        if (view != null && view.getUrl() != null)
                            currentUrl = view.getUrl();
                        loadState = -1;
                    }
                }
                // A state of 1 at full progress reloads once, by address or as inline HTML, and
                // moves to state 2 so it cannot repeat.
                if (1 == loadState && 100 == newProgress) {
                    loadState = 2;
                    if (StringUtils.isEmpty(html)) {
                        webView.loadUrl(currentUrl);
                    } else {
                        String baseUrl = "https://static.foodsite.example/";
                        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

        };

        webView.setWebChromeClient(client);

        if (StringUtils.isEmpty(html)) {
            webView.loadUrl(url);
        } else {
            String baseUrl = "https://static.foodsite.example/";
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        }
        // Progress callbacks come after this method returns, so they see -1 unless the about:blank
        // branch sets 2.
        loadState = -1;
    }

    /**
     * Selected means back will close the page: there is no web history, or the view is still at
     * the start url. This follows the first and last checks of handleBack.
     */
    public void updateBackButton() {
        if (webView.canGoBack()) {
            if (StringUtils.isEmpty(url) || url.equals(webView.getUrl())) {
                backButton.setSelected(true);
            } else {
                backButton.setSelected(false);
            }
        } else {
            backButton.setSelected(true);
        }
    }

    private void notifyPageShow() {
        // Credentials go only to pages that pass isSiteUrl. The page's show function gets a token
        // built from the uid, plus the session.
        if (webView == null || !isSiteUrl(webView.getUrl())) return;
        String token = MscTools.buildToken(UserSession.getUid());
        String url = "javascript:show('" + token + "','" + UserSession.getSession() + "')";
        webView.loadUrl(url);
    }

    /**
     * Examples: about:blank passes only when inline html is in use; bundled asset pages always
     * pass; http(s) pages pass when the host, compared in lower case, is the site's domain itself
     * or one of its subdomains. A host that only ends with the domain text, with no dot before it,
     * fails.
     */
    private boolean isSiteUrl(String pageUrl) {
        if (StringUtils.isEmpty(pageUrl)) return false;
        if ("about:blank".equals(pageUrl)) return !StringUtils.isEmpty(html);
        if (pageUrl.startsWith("file:///android_asset/")) return true;
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("foodsite.example") || host.endsWith(".foodsite.example");
    }

    /**
     * 分享
     */
    private void share() {
        // Created once and reused for later shares.
        if (shareHelper == null) shareHelper = new ShareDialog();

        // Falls back from the page-supplied URL to currentUrl, then the start url, then the
        // default home address. Defaults are stored in the fields, so they stay until a page's
        // gethtmlData call overwrites them.
        if (StringUtils.isEmpty(shareUrl)) shareUrl = currentUrl;
        if (StringUtils.isEmpty(shareUrl)) shareUrl = url;
        if (StringUtils.isEmpty(shareUrl)) shareUrl = "https://m.foodsite.example/";
        if (StringUtils.isEmpty(shareImage)) shareImage = "https://static.foodsite.example/v6/img/lib/applogo.png";
        if (StringUtils.isEmpty(shareTitle)) shareTitle = "好味厨房";
        if (StringUtils.isEmpty(shareMessage)) shareMessage = "好味厨房 ——  让吃更美好 ！";
        // The copied text is the title in brackets followed by the share URL.
        shareHelper.setContentProvider(() -> "【" + shareTitle + "】 " + shareUrl);
        shareHelper.showWithCancel(activity, shareTitle, shareMessage, shareImage, shareUrl, true);
    }

    private void handleBack(boolean finish) {
        if ((StringUtils.isEmpty(url) || StringUtils.isEmpty(webView.getUrl()))) {
            if (finish) finish();
            return;
        }
        if (url.equals(webView.getUrl())) {
            if (finish) finish();
            return;
        }
        // 忽略http与https的差异进行比较
        String urlTemp = null;
        // https must be tested first because it also starts with http; cutting 5 or 4 characters
        // leaves the part from "://" onward.
        if (url.startsWith("https")) {
            urlTemp = url.substring(5);
        } else if (url.startsWith("http")) {
            urlTemp = url.substring(4);
        }
        if (urlTemp != null && webView.getUrl() != null && webView.getUrl().endsWith(urlTemp)) {
            if (finish) finish();
            return;
        }

        if (webView.canGoBack()) webView.goBack();
        else if (finish) finish();

    }

    /**
     * Returns true once the permission dialog is shown, whatever the user then picks. http, ftp
     * and URLs without a scheme or host return false and go back to the caller; "mailto:x" has no
     * host, so it returns false. Any exception also gives false.
     */
    private boolean openExternalApp(String url) {
        if (TextUtils.isEmpty(url)) return false;

        try {
            if (url.startsWith("http") || url.startsWith("ftp")) {
                return false;
            }

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // MATCH_DEFAULT_ONLY keeps only activities that take the default category, which an
            // implicit startActivity needs; the first one's label names the app in the prompt.
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (apps != null && !apps.isEmpty()) {
                CharSequence appName = apps.get(0).loadLabel(getPackageManager());
                StringBuilder sb = new StringBuilder();
                if (TextUtils.isEmpty(appName)) {
                    sb.append("该页面尝试打开其他App，是否允许？");
                } else {
                    sb.append("该页面尝试打开“").append(appName).append("”，是否允许？");
                }

                DialogUtil.showDialog(activity, "提示", sb.toString(), "允许打开", "拒绝", () -> {
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }, null, null);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void toggleOrientation() {
        // Flips to the other orientation, so each show and hide of a custom view undoes the one
        // before.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /* --------------- 内部类和接口 --------------- */

    final class JSInterface implements Serializable {
        /**
         * Runs on a bridge thread. Empty JSON just shows the share button; JSON that fails to
         * parse changes nothing. Otherwise all five fields are overwritten, and missing keys
         * become null, so share() falls back to its defaults. A nodisplay value of "1" hides the
         * button.
         */
        @JavascriptInterface
        public void gethtmlData(String json) {
            if (StringUtils.isEmpty(json)) {
                messageHandler.sendEmptyMessage(4);
                return;
            }
            JSONObject jsonHashMap;
            try {
                jsonHashMap = JSON.parseObject(json);
            } catch (Exception e) {
                return;
            }
            if (jsonHashMap == null) return;
            shareImage = jsonHashMap.getString("mobile_share_image");
            shareTitle = jsonHashMap.getString("mobile_share_title");
            shareMessage = jsonHashMap.getString("mobile_share_message");
            shareUrl = jsonHashMap.getString("mobile_share_url");
            shareNoDisplay = jsonHashMap.getString("mobile_share_nodisplay");
            if (!StringUtils.isEmpty(shareNoDisplay) && shareNoDisplay.equals("1")) {
                messageHandler.sendEmptyMessage(1);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    public class JsGetUidInterface implements Serializable {
        /**
         * The page asks for login data; the reply comes through messageHandler code 5 on the main
         * thread.
         */
        @JavascriptInterface
        public void getAppUid() {
            messageHandler.sendEmptyMessage(5);
        }
    }

    public class WebDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Nothing is downloaded in the app; if the user allows it, the URL goes to whatever
            // app handles ACTION_VIEW, and when no app does, the ActivityNotFoundException is
            // caught and nothing happens.
            DialogUtil.showDialog(activity, "提示", "该页面尝试下载文件，是否允许？", "去浏览器下载", "拒绝", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick() {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
            }, null, null);
        }

    }

}
