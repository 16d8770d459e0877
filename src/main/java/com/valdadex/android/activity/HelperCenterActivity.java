/*
 * Shows the help centre as a web page in a WebView and decides how each link tapped inside it is
 * opened. Links the app can route are handed to UriRouter, the app's own scheme opens through
 * UriRouter as well, web links load in the same WebView, and every other link is dropped. Two
 * buttons on the screen open the photo upload screen in helper mode or the list of the user's own
 * feedback posts. The WebView is released when the activity is destroyed.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.util.UriRouter;

/**
 * 帮助中心
 */
public class HelperCenterActivity extends MscBaseActivity {
    private WebView webView;

    /**
     * A null context starts nothing and returns false; otherwise the activity is launched and true
     * is returned.
     */
    public static boolean start(Context context) {
        if (context == null) {
            return false;
        }
        context.startActivity(new Intent(context, HelperCenterActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpercenter);
        setBannerTitle(null);

        webView = (WebView) findViewById(R.id.activity_helpercenter_webview);
        WebSettings webSettings = webView.getSettings();
        // A fixed zoom of 100 keeps the page text at its designed size, whatever font scale the
        // system uses.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        String agent = webView.getSettings().getUserAgentString();
        // Every request this WebView makes carries the default user agent plus an app marker and
        // the current version code.
        webView.getSettings().setUserAgentString(agent + "/beautifulfoodsMs(" + UserSession.getVersionCode() + ")");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order: ingredient links are tried first, then the app's own
                // scheme, then web links; a URL that matches nothing is not loaded at all.
                if (UriRouter.openIngredientUrl(activity, url, null)) {
                    return true;
                } else if (url.startsWith("beautifulfoods:")) {
                    UriRouter.openUrl(activity, url);
                    return true;
                } else if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                // Returning true for every URL keeps the WebView from navigating on its own, so
                // web pages load only through the explicit loadUrl above.
                return true;
            }
        });
        webView.loadUrl("https://static.valdadex.com/v6/help/index.html");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Buttons with these ids open the upload screen in helper mode or the user's feedback
        // list; any other id gets only the base class handling.
        switch (v.getId()) {
            case R.id.activity_helpercenter_upload:
                PaiUpLoadActivity.launchHelper(activity);
                break;
            case R.id.activity_helpercenter_my:
                HelperPaiListActivity.start(activity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before onCreate has assigned the view;
        // destroy frees the WebView's resources.
        if (webView != null) {
            webView.destroy();
        }
    }
}
