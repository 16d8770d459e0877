/*
 * Shows one health article. It reads an id from the launching intent, fetches the article's fields
 * and renders its title, class name and HTML body in a WebView. After the article arrives it
 * fetches related articles and the comment count, and a positive count triggers two comment-list
 * requests. Links tapped inside the article go to native screens by URL pattern, with a generic
 * web screen as the fallback. Favorite toggling goes through two static helpers that any Context
 * can call, and the collecting flag keeps one add or remove in flight at a time.
 */
package com.solvalor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.ArticleListAdapter;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.HealthyArticle;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.FavoriteCallback;
import com.solvalor.widget.NoScrollListView;
import com.solvalor.widget.UserAvatarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every network result writes straight into views from its callback. Nothing here is cached across
 * instances, so opening a related article starts a fresh instance with its own requests.
 */
public class HealthlyDetailActivity extends BaseActivity {

    /**
     * Alias of this, used as the Context inside anonymous listeners and callbacks, where this
     * would mean the inner object.
     */
    private BaseActivity activity;
    private String articleId;
    private ScrollView scrollView;
    private View commentLocationView;
    private NoScrollListView articleListView;
    private ArticleListAdapter articleAdapter;
    private View commentMoreView;
    private View commentListLayout;
    private NoScrollListView commentListView;
    private View hotCommentLayout;
    private NoScrollListView hotCommentListView;
    private TextView commentNumView;
    /**
     * Grows by appending on each related-articles success, and the related list's item clicks
     * index into it by position.
     */
    private ArrayList<HealthyArticle> articles = new ArrayList();
    private WebView webView;
    /**
     * Inline CSS spliced into the head of the generated page; the img rule's max-width keeps
     * article pictures within the WebView width.
     */
    private String htmlStyle = "<style type=\"text/css\">\nbody{background-color:#fafafa;font:18px/170% Arial,Helvetica,sans-serif;color:#333;margin:0;padding:16px}h2{font-weight:400;margin:0;padding:0;font-size:22px;color:#111}h3{font-weight:400;margin:0;font-size:12px;color:#999;padding:0 0 16px 0}li,ol,ul{margin:0;padding:0;list-style-type:none}p{margin:0;padding:0 0 16px 0}img{display:inline-block;margin:0 0 5px;max-width:100%;height:auto!important}a{color:#ff6767}\n</style>";
    /**
     * Fields of the loaded article keyed by server names such as Title, Content and isfav. It
     * stays null until the detail request succeeds, which the share branch of onClick relies on.
     */
    private HashMap<String, String> articleInfo;
    private View collectView;
    /**
     * True while a favorite add or remove is pending; each callback path sets it back to false so
     * a later tap can act again.
     */
    private boolean collecting = false;
    private ThirdPlatformUtils shareUtils;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id there is nothing to load, so the screen closes before inflating any
        // layout.
        articleId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(articleId)) {
            finish();
            return;
        }

        setContentView(R.layout.lay_healthly_detail);

        activity = this;
        shareUtils = new ThirdPlatformUtils(activity);
        
        scrollView = (ScrollView) findViewById(R.id.lay_healthly_detail_scroll_rootview);
        commentLocationView = findViewById(R.id.lay_healthly_detail_commentlay_localtionview);

        commentMoreView = findViewById(R.id.lay_healthly_detail_comment_more);
        ViewGroup.LayoutParams moreParams = commentMoreView.getLayoutParams();
        // The "more comments" button is sized to three quarters of the screen width, for example
        // 810 px when screenWidth is 1080.
        moreParams.width = (int) (screenWidth * 0.75);
        commentMoreView.requestLayout();
        commentMoreView.setOnClickListener(this);

        commentListLayout = findViewById(R.id.lay_healthly_detail_comment_list_lay);
        commentListView = (NoScrollListView) findViewById(R.id.lay_healthly_detail_comment_listview);

        hotCommentLayout = findViewById(R.id.lay_healthly_detail_commenthot_list_lay);
        hotCommentListView = (NoScrollListView) findViewById(R.id.lay_healthly_detail_commenthot_listview);

        collectView = findViewById(R.id.lay_healthly_detail_cang_text_lay);
        collectView.setOnClickListener(this);
        commentNumView = (TextView) findViewById(R.id.lay_healthly_detail_comment_num);

        articleListView = (NoScrollListView) findViewById(R.id.lay_healthly_detail_listview);
        articleAdapter = new ArticleListAdapter(activity);
        articleAdapter.setBaiduAdId(BaiduAdManager.BAIDUAD_ID.ID_4081363);
        articleListView.setAdapter(articleAdapter);

        // Tapping a related article opens another instance of this screen for that article rather
        // than reloading this one.
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, HealthlyDetailActivity.class);
                intent.putExtra("id", ((HealthyArticle) articles.get(position)).ArticleID);
                startActivity(intent);
            }
        });
        webView = (WebView) findViewById(R.id.lay_healthly_detail_webview);
        // The version suffix on the user agent lets pages served to this WebView see which app
        // build is requesting them.
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + "/FoodApp_Android_" + UserSession.getAppVersion());
        webView.setWebViewClient(new WebViewClient() {
            // Routes every tapped link. The app-scheme branch returns whatever handleAppScheme
            // reports, and every other branch returns true, so the WebView itself does not
            // navigate away from the article in those cases.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebActivity.openYuanLiaoLink(activity, url, webView)){
                    return true;
                } else if (url.startsWith("foodapp://link.example/open")) {
                    // handle app scheme link
                    return WebActivity.handleAppScheme(activity, url);
                } else if (url.contains("://home.foodsite.example/recipe-")) {
                    // Recipe links carry the id between the last '-' and the last '.', so
                    // "recipe-123.html" yields "123", and toInt falls back to 0 when that text is
                    // not a number.
                    int recipePre = url.lastIndexOf("-");
                    int recipeNext = url.lastIndexOf(".");
                    Intent intent = new Intent(activity, RecipeDetailActivity.class);
                    intent.putExtra("id", StringUtils.toInt(url.substring(recipePre + 1, recipeNext), 0));
                    startActivity(intent);
                    return true;
                } else if (url.contains("://home.foodsite.example/collect-")) {
                    int collectPre = url.lastIndexOf("-");
                    int collectNext = url.lastIndexOf(".");
                    Intent intent = new Intent(activity, CollectRecipeActivity.class);
                    // Collection ids are passed on as text, without the numeric conversion the
                    // recipe branch does.
                    intent.putExtra("collection_id", url.substring(collectPre + 1, collectNext));
                    startActivity(intent);
                    return true;
                } else if (url.contains("//www.foodsite.example/mofang/")) {
                    // The id starts right after "/mofang/", which is 8 characters long. If the
                    // last '/' is the one inside that marker, as in ".../mofang/42", the id runs
                    // to the end of the URL; with ".../mofang/42/" it stops at the trailing slash.
                    // Both give "42".
                    int mofangPre = url.lastIndexOf("/mofang/");
                    int mofangNext = url.lastIndexOf("/");
                    if (mofangNext < mofangPre + 8)
                        mofangNext = url.length();
                    Intent intent = new Intent(activity, MofangDetailsActivity02.class);
                    intent.putExtra("mfid", url.substring(mofangPre + 8, mofangNext));
                    startActivity(intent);
                    return true;
                }
                // Links matching no pattern above either open as an article on this screen, when
                // an article id can be extracted, or fall back to the in-app web screen.
                String id = extractArticleId(url);
                if(id != null) {
                    Intent intent = new Intent(activity, HealthlyDetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });
        loadArticle();
    }

    /**
     * Returns a numeric article id, or null when the URL does not have the expected shape. The URL
     * must start with "http", end with "html" and contain the site host after some prefix. The
     * part from the host onward must split on '/' into exactly five pieces. The last piece, minus
     * its extension, is the id.
     */
    private String extractArticleId(String url) {
        if (StringUtils.isEmpty(url)) return null;
        if (!url.startsWith("http")) return null;
        if (!url.endsWith("html")) return null;
        int pre = url.lastIndexOf("www.foodsite.example");
        if (pre <= 0 || pre >= url.length()) return null;
        // host is everything before the site name, such as the scheme and "://", and replace
        // removes every occurrence of that prefix to leave the path from the host on.
        String host = url.substring(0, pre);
        if (StringUtils.isEmpty(host)) return null;
        String suffix = url.replace(host, "");
        if (StringUtils.isEmpty(suffix)) return null;
        if (!suffix.contains("/")) return null;
        // For "site/a/b/c/123.html", the split gives five pieces, "site", "a", "b", "c" and
        // "123.html", so ss[4] holds the file name. Any other number of segments is rejected.
        String ss[] = suffix.split("/");
        if (ss.length != 5) return null;
        int pos = ss[4].lastIndexOf(".");
        if (pos <= 0 || pos >= ss[4].length()) return null;
        String id = ss[4].substring(0, pos);
        // A plain numeric name such as "123" is returned as is. A name like "abc_456" falls
        // through to the underscore branch, which keeps the text after the last '_' and returns
        // "456" if that part is numeric.
        if (StringUtils.isNumeric(id)) return id;
        if (id.contains("_")) {
            pos = id.lastIndexOf("_");
            // An underscore at the very start or end leaves no usable id, so null is returned.
            if (pos <= 0 || pos >= id.length() - 1) return null;
            id = id.substring(pos + 1);
            if (StringUtils.isNumeric(id)) return id;
        }
        return null;
    }

    /**
     * Failures are ignored and the related list simply stays as it was. Successes append to the
     * shared articles list and hand the whole list back to the adapter.
     */
    private void loadRelatedArticles(String articleId, String channelid, String classid) {
        ApiClient.getRelatedArticles(activity, articleId, channelid, classid, new ResultCallback() {
            public void onSuccess(Object obj) {
                ArrayList cached = (ArrayList) obj;
                if (cached != null && !cached.isEmpty()) {
                    articles.addAll(cached);
                    articleAdapter.setData(1, articles);
                }
            }

            public void onFailure(int errorCode) {
            }
        });
    }

    private void loadArticle() {
        // The loading state is hidden by hideLoading in onSuccess. On failure the error view with
        // its retry listener is shown instead.
        showLoading(STATE_LOADING);

        ApiClient.getArticleDetail(this, articleId, new ResultCallback() {
            public void onSuccess(Object o) {
                hideLoading();
                // A null or empty result is routed into onFailure with a local code, so both cases
                // show the same retryable error view.
                if (o == null) {
                    onFailure(-98);
                    return;
                }
                articleInfo = (HashMap) o;
                if (articleInfo != null && !articleInfo.isEmpty()) {
                    String isFav = articleInfo.get("isfav");
                    // Only the exact value "1" marks the article as already favorited. A missing
                    // or any other value leaves the favorite button unselected.
                    collectView.setSelected((StringUtils.isEmpty(isFav) || !isFav.equals("1"))?false:true);
                    // Builds a complete page from the mobile meta tags, the CSS, the title as h2,
                    // the class name as h3 and the raw article HTML. Every "$kongge$" token in the
                    // content becomes a space.
                    String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"apple-touch-fullscreen\" content=\"yes\"><meta name=\"apple-mobile-web-app-capable\" content=\"yes\"><meta name=\"format-detection\" content=\"telephone=no\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\"><meta name=\"apple-itunes-app\" content=\"app-id=YOUR_ITUNES_APP_ID, app-argument=\">" +
                            htmlStyle.replace("$kongge$", " ") +
                            "</head><body><h2>" +
                            articleInfo.get("Title") +
                            "</h2><h3>" +
                            articleInfo.get("classname") +
                            "</h3>" +
                            articleInfo.get("Content").replace("$kongge$", " ") +
                            "</body></html>";
                    // Loading with a base URL lets relative image and link paths in the article
                    // body resolve against the site rather than against a blank origin.
                    webView.loadDataWithBaseURL("http://static.foodsite.example/", html, "text/html", "utf-8", null);
                    // Related articles and the comment count are requested only after a successful
                    // article load, because the related request needs the channel and class ids
                    // from the article map.
                    loadRelatedArticles(articleInfo.get("ArticleID"), articleInfo.get("ChannelID"), articleInfo.get("ClassID"));
                    loadCommentCount();
                    return;
                }
                onFailure(-98);
            }

            public void onFailure(int errorCode) {
                // The retry button reruns the whole load, including showLoading.
                showErrorView(STATE_ERROR, new View.OnClickListener() {
                    public void onClick(View v) {
                        loadArticle();
                    }
                });
            }
        });
    }

    /**
     * Adds an article to the user's favorites. A null context fails at once. A user who is not
     * logged in is sent to the login screen without any callback, which callers must allow for. An
     * empty id fails with an optional toast. Otherwise the server decides, and only the result
     * string "1" counts as success.
     */
    public static void addFavorite(final Context context, String id, final boolean showToast,final FavoriteCallback callback) {
        if (context == null) {
            if (callback != null)
                callback.onFailure();
            return;
        }
        // This branch calls neither callback method. onClick compensates by clearing its busy flag
        // right after calling this method when the user is logged out.
        if (!UserSession.isLogin()) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        if (StringUtils.isEmpty(id)) {
            if (callback != null)
                callback.onFailure();
            if (showToast)
                UiUtils.showToast(context, "添加失败！");
            return;
        }

        CommentApi.addFavorite(context, id, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Any result other than the string "1", including null or a non-String object, is
                // treated as a failure.
                if ("1".equals(obj)) {
                    if (callback != null)
                        callback.onSuccess();
                    if (showToast)
                        UiUtils.showToast(context, "添加成功！");
                } else {
                    if (callback != null)
                        callback.onFailure();
                    if (showToast)
                        UiUtils.showToast(context, "添加失败！");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null)
                    callback.onFailure();
                if (showToast)
                    UiUtils.showToast(context, "添加失败！");
            }
        });
    }

    /**
     * Asks for confirmation first, and the empty-id check runs only after the user confirms.
     * Cancelling, by the button or by closing the dialog, reports onFailure without a toast.
     * Success again requires the result "1".
     */
    public static void removeFavorite(final Context context, final String id,final boolean showToast, final FavoriteCallback callback) {
        if (context == null) {
            if (callback != null)
                callback.onFailure();
            return;
        }
        // Shared by the dialog's negative button and the cancel listener below, so both ways of
        // dismissing end in one onFailure call.
        final DialogUtils.DialogClickListener onCancel = new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                if (callback != null)
                    callback.onFailure();
            }
        };
        // The positive action runs the empty-id check and then the server request. Toasts are
        // controlled by showToast, and callbacks are optional throughout.
        AlertDialog dialog = DialogUtils.showDialog(context, null, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                if (StringUtils.isEmpty(id)) {
                    if (callback != null)
                        callback.onFailure();
                    if (showToast)
                        UiUtils.showToast(context, "取消收藏失败！");
                    return;
                }
                CommentApi.removeFavorite(context, id, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if ("1".equals(obj)) {
                            if (callback != null)
                                callback.onSuccess();
                            if (showToast)
                                UiUtils.showToast(context, "取消收藏成功！");
                        } else {
                            if (callback != null)
                                callback.onFailure();
                            if (showToast)
                                UiUtils.showToast(context, "取消收藏失败！");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (callback != null)
                            callback.onFailure();
                        if (showToast)
                            UiUtils.showToast(context, "取消收藏失败！");
                    }
                });
            }
        }, onCancel, null);
        // showDialog may return null, and then back-press or outside-tap cancellation gets no
        // listener.
        if (dialog != null)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    onCancel.onClick();
                }
            });
    }

    /**
     * Shows the back arrow and title, and loads a menu icon into the right slot at a fixed size. A
     * tap on that icon reaches onClick, where it triggers the share sheet like the share button
     * does.
     */
    protected boolean setupBanner() {
        View back = findViewById(R.id.base_banner_back_left);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);

            TextView title = (TextView) findViewById(R.id.base_banner_text_title);
            title.setVisibility(View.VISIBLE);
            title.setText("食疗养生");
        ImageView moreView = (ImageView) findViewById(R.id.base_banner_image_right);
        Picasso.with(this).load(R.drawable.banner_right_menu_new_white).into(moreView);
        ShoppingListDetailsActivity.setIconSize(this, moreView, 25, 5);
        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(this);
        return true;
    }

    @Override
    public void exitActivity() {
        finish();
    }

    /**
     * Both the comment writer and the full comment list are started with request code 10001. Only
     * a successful result with "_isSuccessed" set refreshes the count. Any non-OK or data-less
     * result returns before the super call.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK || intent == null)
            return;
        if ((requestCode == 10001) && intent.getBooleanExtra("_isSuccessed", false)) {
            loadCommentCount();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The count decides what happens next. Zero or a negative value hides both comment sections
     * and the badge. A positive value shows the badge and triggers both list requests. An empty
     * reply hides only the badge. Failures change nothing.
     */
    private void loadCommentCount() {
        CommentApi.getCommentCount(this, articleId, "articleid", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String value = (String) obj;
                if (!StringUtils.isEmpty(value)) {
                    int num = StringUtils.toInt(value, 0);
                    if (num <= 0) {
                        hotCommentListView.setAdapter(null);
                        hotCommentLayout.setVisibility(View.GONE);
                        commentListView.setAdapter(null);
                        commentListLayout.setVisibility(View.GONE);
                        commentNumView.setText("");
                        commentNumView.setVisibility(View.GONE);
                    } else {
                        // The badge is capped, so 1500 comments shows as "999".
                        if (num > 999)
                            num = 999;
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(String.valueOf(num));

                        loadHotComments();
                        loadCommentList();
                    }
                } else {
                    commentNumView.setText("");
                    commentNumView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * Requests a comment page with the arguments "1", "6" and "desc", and fills the regular
     * comment list, not the hot one. An empty page hides both sections, and a null result ends in
     * the empty onFailure.
     */
    public void loadHotComments() {
        CommentApi.getCommentList(activity, articleId, "articleid", "1", "6", "desc", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ArrayList<CommentListItemBean> items = (ArrayList<CommentListItemBean>) obj;
                if (items == null) {
                    onFailure(-99);
                    return;
                }
                if (items.isEmpty()) {
                    hotCommentListView.setAdapter(null);
                    hotCommentLayout.setVisibility(View.GONE);
                    commentListView.setAdapter(null);
                    commentListLayout.setVisibility(View.GONE);
                    return;
                }

                commentListLayout.setVisibility(View.VISIBLE);
                CommentAdapter adapter = new CommentAdapter(items, false);
                commentListView.setAdapter(adapter);
                int lines = items.size();
                // The "more" entry appears only when more than five comments came back.
                commentMoreView.setVisibility(lines > 5 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * Fetches the hot comments and fills the hot list with an adapter in hot mode. An empty result
     * hides only the hot section and leaves the regular list untouched.
     */
    public void loadCommentList() {
        CommentApi.getHotComments(activity, articleId, "articleid", new ResultCallback() {
            public void onSuccess(Object obj) {
                ArrayList<CommentListItemBean> comments = (ArrayList<CommentListItemBean>) obj;
                if (comments == null) {
                    onFailure(-99);
                    return;
                }
                if (comments.isEmpty()) {
                    hotCommentListView.setAdapter(null);
                    hotCommentLayout.setVisibility(View.GONE);
                    return;
                }
                hotCommentLayout.setVisibility(View.VISIBLE);
                CommentAdapter adapter = new CommentAdapter(comments, true);
                hotCommentListView.setAdapter(adapter);
            }

            public void onFailure(int errorCode) {
            }
        });
    }

    /**
     * Opens the full comment list for this article. It is started for a result so that returning
     * can refresh the count through onActivityResult.
     */
    private void openCommentList(boolean isHot) {
        if (StringUtils.isEmpty(articleId))
            return;
        Intent intent = new Intent(activity, HealthCommentList.class);
        intent.putExtra("id", articleId);
        intent.putExtra("isHot", isHot);
        startActivityForResult(intent, 10001);
    }

    /**
     * Handles clicks from the banner, the share, favorite, comment-count and write-comment
     * buttons, and the "more comments" entry.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_image_right:
            case R.id.lay_healthly_detail_share_text_lay:
                MSCApp.onSimpleEvent("文章_详情_分享");
                // the article has not been loaded yet, nothing to share
                if (articleInfo == null)
                    break;
                shareUtils.show_share_pop(activity,articleInfo.get("Title"),null,articleInfo.get("ArticlePic"),null, "http://m.foodsite.example/article/" + articleId + "/");
                break;
            case R.id.lay_healthly_detail_cang_text_lay:
                if (UserSession.isLogin()) {
                    MSCApp.onSimpleEvent("文章_详情_收藏_已登录");
                } else {
                    MSCApp.onSimpleEvent("文章_详情_收藏_未登录");
                }
                // A second tap while a favorite request or the removal dialog is pending does
                // nothing.
                if(collecting)
                    return;
                collecting = true;
                // The button's selected state is the local record of whether the article is a
                // favorite. It decides between the remove and add paths and is updated only on
                // success.
                if(collectView.isSelected()) {
                    removeFavorite(activity, articleId, true, new FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            collecting = false;
                            collectView.setSelected(false);
                        }

                        @Override
                        public void onFailure() {
                            collecting = false;
                        }
                    });
                } else {
                    addFavorite(activity, articleId, true, new FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            collecting = false;
                            collectView.setSelected(true);
                        }

                        @Override
                        public void onFailure() {
                            collecting = false;
                        }
                    });
                    // For logged-out users addFavorite opens the login screen and never calls
                    // back, so the busy flag must be cleared here or the button would stay locked.
                    if (!UserSession.isLogin())
                        collecting = false;
                }
                break;
            case R.id.lay_healthly_detail_comment_more:
                openCommentList(false);
                break;
            case R.id.lay_healthly_detail_commentnum_lay:
                MSCApp.onSimpleEvent("文章_详情_评论跳转");
                // Posting the scroll defers it until after pending layout, so the anchor's getTop
                // is current. The scroll stops 70 dp above the comment anchor.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, commentLocationView.getTop() - UiUtils.dip2px(activity, 70.0F));
                    }
                });
                break;
            case R.id.lay_healthly_detail_ping_text:
                MSCApp.onSimpleEvent("文章_详情_写评论");
                if (StringUtils.isEmpty(articleId)) {
                    return;
                }
                // Writing a comment needs a login. Logged-out users are sent to the login screen
                // and the writer is not opened.
                if (!UserSession.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(activity, HealthCommentActivity.class);
                Bundle data = new Bundle();
                data.putString("id", articleId);
                intent.putExtras(data);
                // Uses the same request code as openCommentList, so a successful post refreshes
                // the comment count.
                startActivityForResult(intent, 10001);
                break;
            case R.id.base_banner_back_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Renders comment rows for either list. hotMode hides the floor number in the date line and is
     * passed on when a row tap opens the full list.
     */
    private class CommentAdapter extends BaseAdapter {

        private boolean hotMode;
        private ArrayList<CommentListItemBean> comments;

        public CommentAdapter(ArrayList<CommentListItemBean> comments, boolean hotMode) {
            this.comments = comments;
            this.hotMode = hotMode;
        }

        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        /**
         * Always null, so AdapterView.getItemAtPosition cannot be used with this adapter. Rows
         * take their data straight from comments in getView.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and its holder only when nothing is recycled. It rebinds on every call
         * and replaces the row's click listener each time, so recycled rows never keep a stale
         * hotMode target.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_comment_list, null);
                holder = new CommentViewHolder((ViewGroup) convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.bind(comments.get(position), position, this);
            // Any tap on a row opens the full comment list in the same mode as this adapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    openCommentList(hotMode);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views. Every bind sets both the visibility and the content of the
         * picture and quote views, because a recycled row may carry state from a different
         * comment.
         */
        public class CommentViewHolder {
            UserAvatarView avatarView;
            TextView nameView;
            TextView dateView;
            TextView referenceView;
            RelativeLayout replyImageLayout;
            ImageView replyImageView;
            TextView replyMsgView;
            View itemView;

            public CommentViewHolder(ViewGroup view) {
                itemView = view;
                avatarView = (UserAvatarView) itemView.findViewById(R.id.item_comment_list_photo);
                nameView = (TextView) itemView.findViewById(R.id.item_comment_list_name);
                dateView = (TextView) itemView.findViewById(R.id.item_comment_list_date);
                referenceView = (TextView) itemView.findViewById(R.id.item_comment_list_reference_control);
                // The 1.4 multiplier adds line spacing to the quote and message text, while the
                // extra spacing stays at zero.
                referenceView.setLineSpacing(0.0F, 1.4F);

                replyImageView = (ImageView) itemView.findViewById(R.id.item_comment_list_reply_image);
                replyMsgView = (TextView) itemView.findViewById(R.id.item_comment_list_reply_msg);
                replyMsgView.setLineSpacing(0.0F, 1.4F);
                replyImageLayout = (RelativeLayout) itemView.findViewById(R.id.item_comment_list_reply_image_lay);
                referenceView.setVisibility(View.GONE);
            }

            /**
             * Fills one row: the avatar linking to the author's profile, an optional picture, the
             * name, a date line with the floor number outside hot mode, the message with mentions,
             * and the quoted reply when both its id and its author name are present.
             */
            public void bind(final CommentListItemBean item, int position, BaseAdapter adapter) {
                avatarView.setAvatar(activity, item.avatar, item.authorid);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), UserCenterActivity.class);
                        intent.putExtra("uid", ("" + item.authorid));
                        startActivity(intent);
                    }
                });

                if (item.pic != null && !"".equals(item.pic)) {
                    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyImageView.getLayoutParams();
                    // Before the picture arrives, the view is reserved as a 125 dp square so the
                    // row has a stable size while loading.
                    params.height = UiUtils.dip2px(activity, 125.0F);
                    params.width = UiUtils.dip2px(activity, 125.0F);
                    replyImageView.setLayoutParams(params);
                    replyImageView.setVisibility(View.VISIBLE);

                    // Loaded pictures fill the row width minus 99 dp of room for the avatar and
                    // margins.
                    final int imageWidth = screenWidth - UiUtils.dip2px(activity, 99.0F);
                    ImageLoader.load(replyImageView, item.pic, 0, new ImageLoadListener() {
                        public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean fromLoac) {
                            if (bitmap == null)
                                return;
                            if (imageView == null)
                                return;
                            // The height keeps the bitmap's aspect ratio. With an imageWidth of
                            // 800 and a 400×300 bitmap, the ratio is 2, so the view becomes
                            // 800×600.
                            float bw = bitmap.getWidth();
                            float bh = bitmap.getHeight();
                            float ratio = imageWidth / bw;
                            params.height = ((int) (bh * ratio));
                            params.width = imageWidth;
                            imageView.setLayoutParams(params);
                        }
                    });
                    replyImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ImagePreviewActivity.openSingle(activity, item.pic);
                        }
                    });
                } else {
                    // Rows without a picture hide the image and drop its click listener, so a
                    // recycled row cannot open another comment's picture.
                    replyImageView.setVisibility(View.GONE);
                    replyImageView.setOnClickListener(null);
                }
                nameView.setText(item.author);
                // A missing floor, or the literal text "null" from the server, shows only the
                // date. Otherwise a floor of 3 gives "3#，" followed by the date.
                if (hotMode || StringUtils.isEmpty(item.floors) || item.floors.equals("null")) {
                    dateView.setText(item.dateline);
                } else {
                    dateView.setText(item.floors + "#，" + item.dateline);
                }
                bindReferences(item);
                // The quoted comment appears only when both its id and its author's name are
                // non-empty. It is shown as "name: message".
                if ((item.ccid != null) && !"".equals(item.ccid) && (item.cuname != null) &&
                        !"".equals(item.cuname)) {
                    SpannableString messageSp = UiUtils.toSpannable(activity, item.cuname + ": " + item.cmessage);

                    referenceView.setText(messageSp);
                    referenceView.setVisibility(View.VISIBLE);
                } else {
                    referenceView.setVisibility(View.GONE);
                }
            }

            private void bindReferences(final CommentListItemBean item) {
                if ((item.aboutusers == null) || (item.aboutusers.isEmpty())) {
                    replyMsgView.setText(UiUtils.toSpannable(activity, item.message));
                } else {
                    ArrayList<HashMap> aboutusers = new ArrayList();
                    String message = item.message;
                    for (CommentListItemBean.AboutuserDeta user : item.aboutusers) {
                        HashMap map = new HashMap();
                        // start_index is taken before appending, so the span covers the leading
                        // space too. For "hi" and user bob, the start is 2, the text becomes "hi
                        // @bob" and the end is 7. The offsets are measured in the plain string
                        // passed to toSpannable.
                        map.put("uid", StringUtils.toInt(user.uid, 0));
                        map.put("start_index", message.length());
                        message = message + " @" + user.username;
                        map.put("end_index", message.length());
                        aboutusers.add(map);
                    }
                    SpannableString messageSp = UiUtils.toSpannable(activity, message);
                    for (final HashMap mention : aboutusers) {
                        messageSp.setSpan(new ClickableSpan() {
                            public void onClick(View widget) {
                                Intent intent = new Intent(activity, UserCenterActivity.class);
                                intent.putExtra("uid", String.valueOf(mention.get("uid")));
                                startActivity(intent);
                            }

                            // Mentions get a fixed text color and no underline instead of the
                            // default link look.
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(-39065);
                                ds.setUnderlineText(false);
                            }
                        }, (Integer) mention.get("start_index"), (Integer) mention.get("end_index"), 33);
                    }
                    // LinkMovementMethod is what makes ClickableSpan taps on this TextView reach
                    // onClick.
                    replyMsgView.setMovementMethod(LinkMovementMethod.getInstance());
                    replyMsgView.setText(messageSp, TextView.BufferType.SPANNABLE);
                }
            }
        }
    }
}
