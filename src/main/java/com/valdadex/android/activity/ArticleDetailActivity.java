/*
 * Shows one article. It posts article_getArticleInfo for the "id" extra and writes title, class
 * name and content into a locally built HTML page in a WebView. After 300 ms it loads up to five
 * articles of the same class, leaving out this one. Link taps inside the page go to native screens
 * by URL pattern, then to another article if an id can be read from the URL, and otherwise to a
 * generic web screen. Favorite taps update the shown count and favChange, which finish reports to
 * a caller that used startForResult.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.ArticleListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.ArticleDetailModle;
import com.valdadex.android.modle.ArticleListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;

import java.util.HashMap;
import java.util.List;

public class ArticleDetailActivity extends MscBaseActivity {

    private String articleId;
    private View favButton;
    private TextView favNumView;
    private ArticleDetailModle articleDetail;
    private WebView webView;
    private RecyclerView recyclerView;
    /**
     * Net favorite change during this visit: +1 per add and -1 per removal, so add then remove
     * gives 0.
     */
    private int favChange = 0;

    /**
     * Placed in the page head; the "$kongge$" placeholder in it is replaced by a space when the
     * page is built.
     */
    private String cssStyle = "<style type=\"text/css\">body{background-color:#fafafa;font:18px/170% Arial,Helvetica,sans-serif;color:#111;margin:0;padding:16px}h2{font-weight:bold;margin:0;padding:0;font-size:22px;color:#111}h3{font-weight:400;margin:0;font-size:12px;color:#999;padding:0 0 16px 0}li,ol,ul{margin:0;padding:0;list-style-type:none}p{margin:0;padding:0 0 16px 0}img{display:inline-block;margin:0 0 5px;max-width:100%;height:auto!important}a{color:#333;text-decoration:none;border-bottom:1px solid #ff8d8d;}</style>";

    /**
     * Returns false for a null context or an empty id, and otherwise opens the screen with the id
     * as the "id" extra.
     */
    public static boolean start(Context ctx, String id) {
        if (ctx == null)
            return false;
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        Intent intent = new Intent(ctx, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
        return true;
    }

    /**
     * Uses request code 34. A result is set only in finish, and only when favChange is negative.
     */
    public static boolean startForResult(MscBaseActivity ctx, String id) {
        if (ctx == null)
            return false;
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        Intent intent = new Intent(ctx, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        ctx.startActivityForResult(intent, 34);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articledetail);
        articleId = getIntent().getStringExtra("id");
        findViewById(R.id.activity_articledetail_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_articledetail_banner_back));
        initViews();
        recyclerView = findViewById(R.id.activity_articledetail_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        favNumView = findViewById(R.id.activity_articledetail_bottomfav_num);
        favButton = findViewById(R.id.activity_articledetail_bottomfav);
        loadArticle();
    }

    private String extractArticleId(String url) {
        if (StringUtils.isEmpty(url))
            return null;
        if (!url.startsWith("http"))
            return null;
        if (!url.endsWith("html"))
            return null;
        int domainIndex = url.lastIndexOf("www.foodsite.example");
        if (domainIndex <= 0 || domainIndex >= url.length()) {
            return null;
        }
        String prefix = url.substring(0, domainIndex);
        if (StringUtils.isEmpty(prefix)) {
            return null;
        }
        String pattern = url.replace(prefix, "");
        if (StringUtils.isEmpty(pattern))
            return null;
        if (!pattern.contains("/"))
            return null;

        String[] array = pattern.split("/");
        // Five parts means the domain followed by four path segments; any other depth is not an
        // article link.
        if (array.length != 5) {
            return null;
        }
        int htmlIndex = array[4].lastIndexOf(".");
        if (htmlIndex <= 0 || htmlIndex >= array[4].length()) {
            return null;
        }
        String name = array[4].substring(0, htmlIndex);
        // A purely numeric file name is the id as it is.
        if (StringUtils.isNumeric(name)) {
            return name;
        }
        if (!name.contains("_")) {
            return null;
        }
        // 只取最后一个
        int lastIndex = name.lastIndexOf("_");
        // The underscore must be neither the first nor the last character, so "_45" and "tips_"
        // both give null.
        if (lastIndex <= 0 || lastIndex >= name.length() - 1) {
            return null;
        }
        String newId = name.substring(lastIndex + 1);
        if (StringUtils.isNumeric(newId)) {
            return newId;
        }
        return null;
    }

    private void initViews() {
        webView = findViewById(R.id.activity_articledetail_webview);
        // Script is enabled for the article content shown in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Fixed at 100% so the CSS font sizes are not scaled by the system font setting.
        webView.getSettings().setTextZoom(100);
        String orgUA = webView.getSettings().getUserAgentString();
        // Appends an app marker and the version code to the default user agent.
        webView.getSettings().setUserAgentString(orgUA + "/beautifulfoodsMs(" + UserSession.getVersionCode() + ")");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The ingredient router gets the first chance at every link.
                if (UriRouter.openIngredientUrl(activity, url, null)) {
                    return true;
                }
                // 内部链接
                if (url.startsWith("beautifulfoods://com.solvalor.com/open")) {
                    // Links using the app's own scheme go to the URI router, whose result decides
                    // whether the WebView loads them.
                    return UriRouter.openUrl(activity, url);
                }
                // The id lies between the last '-' and the last '.': ".../recipe-5566.html" gives
                // "5566".
                if (url.contains("://home.foodsite.example/recipe-")) {
                    int start = url.lastIndexOf("-");
                    int end = url.lastIndexOf(".");
                    String articleId = url.substring(start + 1, end);
                    RecipeDetailsActivity.start(activity, articleId);
                    return true;
                }
                if (url.contains("://home.foodsite.example/collect-")) {
                    int start = url.lastIndexOf("-");
                    int end = url.lastIndexOf(".");
                    String articleId = url.substring(start + 1, end);
                    MenuDetailsActivity.start(activity, articleId);
                    return true;
                }
                // 看看健康详情还是打开网页
                if (url.contains("//www.foodsite.example/mofang/")) {
                    // The id lies between "/mofang/" (8 characters) and the last '/', or the end
                    // when no '/' follows, so ".../mofang/889/" and ".../mofang/889" give "889".
                    int tag = url.lastIndexOf("/mofang/");
                    int start = url.lastIndexOf("/");
                    if (start < tag + 8)
                        start = url.length();
                    String articleId = url.substring(tag + 8, start);
                    MofangDetailsActivity.launch(activity, articleId);
                    return true;
                }

                // Falls back to reading an article id from the URL; if there is none, the URL
                // opens in WebActivity.
                String id = extractArticleId(url);
                if (id != null) {
                    ArticleDetailActivity.start(activity, id);
                } else {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                // Returning true keeps the WebView from navigating away from the article page
                // itself.
                return true;
            }
        });
    }

    @Override
    public void finish() {
        // Only a net removal is reported, with the negative count and the id. Adds alone, or
        // balanced changes, set no result, so the caller sees Activity's default cancelled result.
        if (favChange < 0) {
            Intent intent = new Intent();
            intent.putExtra("count", favChange);
            intent.putExtra("id", articleId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    private void loadArticle() {
        showLoading();
        // params is shared with loadRelatedArticles, so it is cleared before each request.
        params.clear();
        params.put("articleid", articleId);
        MscHttp.postMap(activity, "article_getArticleInfo", params, new ResponseCallback() {

            @Override
            public void onFailure(String message, int errorCode) {
                // A failure shows a reload action that repeats the whole request.
                showReload((v) -> loadArticle());
            }

            @Override
            public void onSuccess(String response) {
                articleDetail = JSON.parseObject(response, ArticleDetailModle.class);
                if (articleDetail == null) {
                    // A response that parses to null is treated as a failure with code -99, which
                    // shows the reload action.
                    onFailure("detailinfo == null", -99);
                    return;
                }
                hideProgress();
                renderArticle();
            }
        });
    }

    private HashMap<String, Object> params = new HashMap<>();

    /**
     * Asks for page 1 with five items from the same class as the loaded article. It must run after
     * loadArticle succeeds, since it reads articleDetail.ClassID.
     */
    void loadRelatedArticles() {
        params.clear();
        params.put("articleid", articleId);
        params.put("pageindex", 1);
        params.put("classid", articleDetail.ClassID);
        params.put("pagesize", 5);
        MscHttp.postMap(activity, "article_getArticleList", params, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                List<ArticleListModle> listModles = JSON.parseArray(response, ArticleListModle.class);
                if (listModles == null || listModles.isEmpty()) {
                    return;
                }
                //移除和自己相同的对象
                ArticleListModle temp = null;
                // The loop keeps the last match, so at most one entry equal to this article is
                // removed.
                for (ArticleListModle model : listModles) {
                    if (model.ArticleID.equals(articleId)) {
                        temp = model;
                    }
                }
                if (temp != null) {
                    listModles.remove(temp);
                }

                // If five come back and one is this article, four are shown; if only this article
                // came back, the section stays hidden.
                if (listModles.isEmpty()) {
                    // 移除自己后 这里为空 表示没有
                    return;
                }
                // The section heading becomes visible only once there are items to show.
                findViewById(R.id.activity_articledetail_recyclerview_title).setVisibility(View.VISIBLE);
                ArticleListAdapter adapter = new ArticleListAdapter(activity);
                adapter.setShowTime(false);
                adapter.addData(listModles);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String message, int errorCode) {
            }
        });
    }

    private ShareDialog shareHelper;

    /**
     * Does nothing until the article has loaded. The helper is created once, so its mini-program
     * path keeps this screen's articleId.
     */
    private void share() {
        if (articleDetail == null) {
            return;
        }
        if (shareHelper == null) {
            shareHelper = new ShareDialog();
            shareHelper.setMiniProgramPath("pages/health_detail/health_detail?id=" + articleId);
        }
        shareHelper.show(activity, articleDetail.Title, null, articleDetail.ArticlePic, articleDetail.shareurl);
    }

    private void renderArticle() {
        //收藏数
        favNumView.setText(StringUtils.formatCount(articleDetail.collnum));
        //是否收藏
        favButton.setSelected(UserLocalCache.isArticleFav(articleId));
        // The "$kongge$" placeholder in the content is replaced by a space. Title and class name
        // are inserted as they are.
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + "<meta name=\"apple-touch-fullscreen\" content=\"yes\">"
                + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
                + "<meta name=\"format-detection\" content=\"telephone=no\">"
                + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\">"
                + "<meta name=\"apple-itunes-app\" content=\"app-id=APP_STORE_ID, app-argument=\">" + cssStyle.replace("$kongge$", " ") + "</head><body>" + "<h2>" + articleDetail.Title + "</h2>"
                + "<h3>" + articleDetail.classname + "</h3>" + articleDetail.Content.replace("$kongge$", " ") + "</body></html>";
        // With this base URL, relative image and link paths in the content resolve against the
        // static host.
        webView.loadDataWithBaseURL("https://static.foodsite.example/", html, "text/html", "utf-8", null);
        // The related list is requested 300 ms after the page load starts.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRelatedArticles();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Handles the bottom share and favorite views; other ids only reach the base class
        // handler.
        if (id == R.id.activity_articledetail_bottomshare) {
            // 底部分享
            share();
        } else if (id == R.id.activity_articledetail_bottomfav) {
            // 底部收藏
            if (favButton.isSelected()) {
                // 已收藏 点击取消收藏
                DialogUtil.showConfirm(activity, "", "确定取消收藏", "确定", "取消", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick() {
                        RecipeFavoriteHelper.removeArticleFav(activity, articleId, new ActionCallback() {
                            @Override
                            public boolean onAction() {
                                // 修改收藏状态
                                favButton.setSelected(false);
                                favChange--;
                                // 修改列表收藏数
                                int num = StringUtils.parseIntOrDefault(articleDetail.collnum, 0);
                                // The count never goes below zero: "12" becomes "11", while "0" or
                                // an unparsable value stays "0".
                                articleDetail.collnum = (num <= 0) ? "0" : String.valueOf(num - 1);
                                favNumView.setText(StringUtils.formatCount(articleDetail.collnum));
                                return super.onAction();
                            }
                        });
                    }
                }, null, null);
            } else {
                // 未收藏 点击收藏
                RecipeFavoriteHelper.addArticleFav(activity, articleId, new ActionCallback() {

                    @Override
                    public boolean onAction() {
                        // 修改收藏状态
                        favButton.setSelected(true);
                        favChange++;
                        // 修改列表收藏数
                        int num = StringUtils.parseIntOrDefault(articleDetail.collnum, 0);
                        // An unparsable or non-positive count becomes "1"; "12" becomes "13".
                        articleDetail.collnum = (num <= 0) ? "1" : String.valueOf(num + 1);
                        favNumView.setText(StringUtils.formatCount(articleDetail.collnum));
                        return super.onAction();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is destroyed with the screen so it does not stay alive after the
            // activity ends.
            webView.destroy();
        }
    }

}
