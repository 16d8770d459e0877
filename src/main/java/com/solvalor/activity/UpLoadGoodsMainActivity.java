/*
 * Lets a user publish a goods item found by URL, through four pages chosen by switchPage: URL
 * input (1), an in-app web browser (2), goods details (3) and a result page that asks for a new
 * URL (4). A URL typed on page 1 or picked while browsing page 2 is checked by isGoodsUrl, then
 * fetchGoodsInfo gets an UploadGoodsInfo from ApiClient, and showGoodsInfo fills the details page
 * and picture grid from it. Typed text that is not a goods URL is loaded in a WebView built in
 * code, whose client passes the first goods URL it meets to messageHandler. The goodsInfo object
 * is shared by the details page, the picture adapter, the category result and publishGoods, which
 * posts it. Each page's views are looked up when the page is first shown, and currentPage drives
 * the back key.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.UploadGoodsInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.ViewPagerEx;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * @Description: 上传商品
 */
public class UpLoadGoodsMainActivity extends BaseActivity {

    private TextView titleText;
    private TextView leftText;
    private ImageView backImage;
    private TextView rightText;

    private Context activityContext;

    // 输入商品url布局及其控件
    private View inputSubmitLayout;
    private EditText inputUrlEdit;
    private ImageView inputClearImage;
    private TextView inputSubmitText;
    private TextView inputGoWapText;
    private ViewPagerEx inputViewPager;
    private ImageView dotOneImage;
    private ImageView dotTwoImage;

    // wap页面
    private View wapLayout;
    private WebView wapWebView;
    private View wapSubmitLayout;
    private TextView wapSubmitButton;
    /**
     * Holds the last goods URL the wap page navigated to; the submit button sends this value to
     * fetchGoodsInfo.
     */
    private String wapSubmitUrl;

    // 商品信息布局及其控件
    private View infoLayout;
    private TextView infoNameText;
    private TextView infoPriceText;
    private TextView infoTypeText;
    private View infoTypeLayout;
    private TextView infoMsgCountText;
    private EditText infoMessageInput;
    private NoScrollGridView picGridView;
    private GoodsPicAdapter picAdapter;

    // 空结果页
    private View emptyLayout;
    /**
     * Set in onTextChanged and read in afterTextChanged of the URL field to decide whether the
     * clear button shows.
     */
    private CharSequence lastInputText;

    /**
     * These flags are true while a page's views still need lookup and wiring; the input, wap and
     * info show methods clear theirs afterwards, while emptyViewInited stays true, so
     * showEmptyPage looks up its views and sets its listener on every call.
     */
    private boolean emptyViewInited = true;
    private boolean inputViewInited = true;
    private boolean wapViewInited = true;
    private boolean infoViewInited = true;
    /**
     * Tracks whether the loading overlay is up for the wap page, so onProgressChanged shows or
     * hides it only on a crossing of the 60 threshold, not on every progress tick.
     */
    private boolean webLoading = false;
    /**
     * Blocks a second publish request while one is in flight; both callback branches reset it.
     */
    private boolean publishing = false;

    private UploadGoodsInfo goodsInfo;
    /**
     * Picture URLs shown by GoodsPicAdapter; the list is created by the adapter's constructor, so
     * it exists only after showGoodsInfo has built the adapter.
     */
    private ArrayList<String> picUrls;

    /**
     * Read by onBackPressed to pick the back action for the visible page; only switchPage writes
     * it.
     */
    private int currentPage = 1;

    /**
     * The Handler is built during field setup on the main thread, so its messages run there. What
     * 1 carries a goods URL found by the redirect-following WebView; any other what, such as the
     * -1 sent for text with no "http", opens the empty page.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String)msg.obj;
                fetchGoodsInfo(url);
            } else {
                switchPage(4);
            }
        }
    };

    @Override
    protected boolean shouldShowBanner() {
        return true;
    }

    @Override
    public void onBannerReady() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_upload_goods_main);
        activityContext = this;
        // initBanner must run before switchPage, because switchPage uses the banner views without
        // null checks.
        initBanner();
        switchPage(1);
    }

    /**
     * 拿到商品失败后或输入格式错误时的页面，提示重新输入url
     */
    private void showEmptyPage() {
        if (emptyViewInited) {
            emptyLayout = findViewById(R.id.upload_goods_main_empty_lay);
            findViewById(R.id.upload_goods_main_empty_goback).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(1);
                }
            });
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示输入url的页面
     */
    private void showInputPage() {
        if (inputViewInited) {
            inputSubmitLayout = findViewById(R.id.upload_goods_main_inputurl_submit_lay);
            inputUrlEdit = (EditText)findViewById(R.id.upload_goods_main_inputurl);
            inputClearImage = (ImageView)findViewById(R.id.upload_goods_main_inputurl_clear);
            inputSubmitText = (TextView)findViewById(R.id.upload_goods_main_inputurl_submit);
            inputGoWapText = (TextView)findViewById(R.id.upload_goods_main_inputurl_submit_gowap);
            dotOneImage = (ImageView)findViewById(R.id.upload_goods_main_inputurl_submit_viewpager_dot01);
            dotTwoImage = (ImageView)findViewById(R.id.upload_goods_main_inputurl_submit_viewpager_dot02);
            inputViewPager = (ViewPagerEx)findViewById(R.id.upload_goods_main_inputurl_submit_viewpager);
            LinearLayout.LayoutParams lla = (LinearLayout.LayoutParams) inputViewPager.getLayoutParams();
            // The pager height scales with screen width; for a screenWidth of 1080 this gives
            // (int)(1080 × 0.8341385) = 900 pixels.
            lla.height = (int)(screenWidth * 0.8341385f);
            inputViewPager.setLayoutParams(lla);
            inputViewPager.setViewPagerExListener(new ViewPagerEx.ItemListener() {
                @Override
                public void onItemSelected(int index, Object obj) {
                    // The pager holds four images that alternate between two help pictures, so
                    // indices 0 and 2 light the first dot and indices 1 and 3 light the second.
                    if (index != 0 && index != 2) {
                        Picasso.with(activityContext).load(R.drawable.android_page_point_normal).into(dotOneImage);
                        Picasso.with(activityContext).load(R.drawable.android_page_point_select).into(dotTwoImage);
                    } else {
                        Picasso.with(activityContext).load(R.drawable.android_page_point_select).into(dotOneImage);
                        Picasso.with(activityContext).load(R.drawable.android_page_point_normal).into(dotTwoImage);
                    }
                }

                @Override
                public View createView(Object obj) {
                    LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ImageView view = new ImageView(activityContext);
                    view.setLayoutParams(lla);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Each item object is one of the drawable resource ids passed to loadData
                    // below, so the cast to Integer holds for every item.
                    view.setImageResource((Integer)obj);
                    return view;
                }

                @Override
                public void onItemClick(int index, Object obj) {
                }
            });
            inputViewPager.loadData(new ArrayList<Integer>() {{
                add(R.drawable.upload_goods_help01);
                add(R.drawable.upload_goods_help02);
                add(R.drawable.upload_goods_help01);
                add(R.drawable.upload_goods_help02);
            }}, 5000, false);

            // 设置按钮监听事件
            inputSubmitText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A typed goods URL is fetched at once; any other text goes to
                    // loadUrlInWebView, which follows redirects in the hidden WebView until a
                    // goods URL shows up.
                    String url = inputUrlEdit.getText().toString().trim();
                    if (isGoodsUrl(url)) {
                        fetchGoodsInfo(url);
                    } else {
                        loadUrlInWebView(url);
                    }
                }
            });
            // go wap事件监听
            inputGoWapText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(2);
                }
            });
            inputClearImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputUrlEdit.setText("");
                }
            });
            inputUrlEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    lastInputText = s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button shows only while the field holds at least one character and
                    // hides again once the text is empty.
                    if (lastInputText != null && lastInputText.length() >= 1) {
                        inputClearImage.setVisibility(View.VISIBLE);
                    } else {
                        inputClearImage.setVisibility(View.GONE);
                    }
                }
            });

            inputViewInited = false;
            final View decorView = getWindow().getDecorView();
            // This listener is added once, inside the first-time setup, and nothing here removes
            // it, so it keeps adjusting the content layout on every page, not only the input page.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 软键盘弹出时，把内容布局的底部边距设为被遮挡的高度
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = decorView.getRootView().getHeight();
                    // The gap between the root view's height and the visible frame's bottom is the
                    // height covered by the soft keyboard; for example a 1920 root with a visible
                    // bottom of 1200 gives a bottom margin of 720. getContentLayout must return a
                    // view whose parent is a RelativeLayout for this cast to work.
                    int heightDifference = screenHeight - r.bottom;
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)getContentLayout().getLayoutParams();
                    // Only a changed margin lays out again; the next layout pass calls this listener again.
                    if (rl.bottomMargin != heightDifference) {
                    	rl.setMargins(0, 0, 0, heightDifference);
                    	getContentLayout().requestLayout();
                    }
                }
            });
        }
        inputSubmitLayout.setVisibility(View.VISIBLE);
    }

    private void loadUrlInWebView(String url) {
        int index = url.indexOf("http");
        if (index < 0) {
            messageHandler.sendEmptyMessage(-1);
            return;
        }
        if (inputWebView == null) {
            inputWebView = new WebView(activityContext);
            WebSettings settings = inputWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Unlike the wap page, which adds its tag to the default user agent, this WebView
            // replaces the whole user agent string with the tag and version.
            String msc_agent = "/MSC_andr" + UserSession.getVersion();
            settings.setUserAgentString(msc_agent);
            inputWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Once a redirect reaches a goods URL, loading stops and the URL is posted to
                    // messageHandler as what 1, which calls fetchGoodsInfo. Any other URL, of any
                    // scheme, is loaded in the same view so the redirect chain goes on.
                    if (isGoodsUrl(url)) {
                        Message msg = messageHandler.obtainMessage(1, url);
                        messageHandler.sendMessage(msg);
                        inputWebView.stopLoading();
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        url = url.substring(index, url.length());
        inputWebView.loadUrl(url);
    }

    /**
     * Built on first use by loadUrlInWebView and not added to any layout; it only loads pages so
     * that its client can watch the URLs they lead to. onDestroy stops and destroys it.
     */
    private WebView inputWebView;

    /**
     * 在wap页面上获得商品链接，提交商品信息
     */
    private void showWapPage() {
        if (wapViewInited) {
            wapLayout = findViewById(R.id.upload_goods_main_wap_lay);
            wapWebView = (WebView)findViewById(R.id.upload_goods_main_webview);
            wapSubmitLayout = findViewById(R.id.upload_goods_main_web_submit_lay);
            WebSettings settings = wapWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            String userAgent = settings.getUserAgentString();
            wapWebView.getSettings().setUserAgentString(userAgent + "/MSC_Android_" + UserSession.getVersion());
            wapWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Seeing a goods URL shows the submit bar and stores the URL, but the page
                    // still loads so the user can see the item; the back actions hide the bar
                    // again.
                    if (isGoodsUrl(url)) {
                        wapSubmitUrl = url;
                        wapSubmitLayout.setVisibility(View.VISIBLE);
                    }
                    // Links whose scheme does not start with "http" are consumed and never loaded.
                    if (!url.startsWith("http")) {
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
            });
            wapWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // For example, progress 10 shows the overlay, 30 changes nothing, 70 hides it,
                    // and a new page starting at 10 shows it again.
                    if (newProgress >= 60 && webLoading) {
                        hideLoading();
                        webLoading = false;
                    } else if (newProgress < 60 && !webLoading) {
                        showLoading(STATE_LOADING);
                        webLoading = true;
                    }
                }
            });
            wapSubmitButton = (TextView)findViewById(R.id.upload_goods_main_web_submit);
            wapSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchGoodsInfo(wapSubmitUrl);
                }
            });
            wapViewInited = false;
        }
        wapLayout.setVisibility(View.VISIBLE);
        // The entry page is reloaded every time page 2 is shown, so returning to it starts
        // browsing over.
        wapWebView.loadUrl("http://s.m.taobao.com/h5entry");
    }

    private boolean isGoodsUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.length() < 10 || !url.startsWith("http")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        return !StringUtils.isEmpty(uri.getQueryParameter("id"));
    }

    /**
     * 显示商品信息页面
     */
    private void showGoodsInfo() {
        // switchPage(3) hides the other pages and sets up the banner's cancel and publish buttons
        // first; page 3 is entered only through this method, which then shows and fills the
        // details layout.
        switchPage(3);
        if (infoViewInited) {
            infoLayout = findViewById(R.id.upload_goods_main_info_lay);
            infoNameText = (TextView)findViewById(R.id.upload_goods_main_info_name);
            infoPriceText = (TextView)findViewById(R.id.upload_goods_main_info_price);
            infoTypeText = (TextView)findViewById(R.id.upload_goods_main_info_type);
            infoTypeLayout = findViewById(R.id.upload_goods_main_info_type_lay);
            infoMsgCountText = (TextView)findViewById(R.id.upload_goods_main_info_msgcount);
            infoMessageInput = (EditText)findViewById(R.id.upload_goods_main_info_inputmsg);
            picGridView = (NoScrollGridView)findViewById(R.id.upload_goods_main_info_pic_gridview);

            // Building the adapter creates picUrls, which the code below clears, so this must
            // happen before the first fill.
            picAdapter = new GoodsPicAdapter();
            picGridView.setAdapter(picAdapter);
            picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < 0 || position >= picUrls.size()) {
                        return;
                    }
                    // Tapping the picture that is already chosen does nothing; any other tap makes
                    // it the cover picture and redraws the grid to move the selection mark.
                    if (goodsInfo.cpicurl != null && picUrls.get(position).equals(goodsInfo.cpicurl)) {
                        return;
                    }
                    goodsInfo.cpicurl = picUrls.get(position);
                    picAdapter.notifyDataSetChanged();
                }
            });

            infoMessageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the typed length against 500, for example "12/500".
                    infoMsgCountText.setText(s.length() + "/500");
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            infoTypeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent chooseType = new Intent(activityContext, UpLoadGoodsChooseTypeActivity.class);
                    // Request code 1001 is the one onActivityResult matches to read the chosen
                    // category.
                    startActivityForResult(chooseType, 1001);
                }
            });
            infoViewInited = false;
        }
        infoLayout.setVisibility(View.VISIBLE);
        infoNameText.setText(goodsInfo.cname);
        infoPriceText.setText("￥" + goodsInfo.cprice);
        // Each new goods item starts with an empty message, no category text and a fresh picture
        // list, with the first picture chosen by default; with no pictures cpicurl stays null and
        // the grid is empty.
        infoMessageInput.setText("");
        infoTypeText.setText("");
        picUrls.clear();
        goodsInfo.cpicurl = null;
        if (goodsInfo.pics != null && !goodsInfo.pics.isEmpty()) {
            picUrls.addAll(goodsInfo.pics);
            goodsInfo.cpicurl = picUrls.get(0);
        }
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one cell per entry of picUrls and marks the cell whose URL equals goodsInfo.cpicurl.
     * Matching is by string, so equal URLs in the list would all show the mark.
     */
    class GoodsPicAdapter extends BaseAdapter {

        public GoodsPicAdapter() {
            if (picUrls == null) {
                picUrls = new ArrayList<String>();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            // Reused cells keep their PicViewHolder in the view tag, so the child views are looked
            // up only when a cell is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_upload_goods_pic, null);
                holder = new PicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder)convertView.getTag();
            }
            ImageLoader.loadImage(holder.picImage, picUrls.get(position), 0);
            if (goodsInfo.cpicurl != null && goodsInfo.cpicurl.equals(picUrls.get(position))) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            return convertView;
        }

        class PicViewHolder {
            public ImageView picImage;
            public View selectedMark;

            public PicViewHolder(View view) {
                picImage = (ImageView)view.findViewById(R.id.item_upload_goods_pic);
                selectedMark = view.findViewById(R.id.item_upload_goods_pic_topview);
            }
        }

        @Override
        public int getCount() {
            if (picUrls != null) {
                return picUrls.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return picUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the category chooser counts; a cancelled result or missing
        // extras leave the category as it was, so publishGoods will still ask for one. The text
        // reads parent and child names joined by " - ", for example "A - B".
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bun = data.getExtras();
            if (bun == null || bun.isEmpty()) {
                return;
            }
            infoTypeText.setText(bun.getString("parentname") + " - " + bun.getString("name"));
            goodsInfo.classifyid = bun.getString("parentid");
            goodsInfo.subclassifyid = bun.getString("id");
        }
    }

    /**
     * Looks up the banner views once in onCreate; switchPage later decides which of them are
     * visible and what they do.
     */
    private void initBanner() {
        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("发布商品");

        leftText = (TextView) findViewById(R.id.base_banner_left_text);
        leftText.setPadding(UiUtils.dp2px(this, 10.0F), 0, 0, 0);
        leftText.setTextSize(16);
        leftText.setText("取消");

        backImage = (ImageView)findViewById(R.id.base_banner_back_left);

        rightText = (TextView) findViewById(R.id.base_banner_text_right);
        rightText.setTextSize(16);
    }

    /**
     * Hides every page layout that has been created, since each one is looked up only on its first
     * show, and clears all banner buttons and listeners before wiring the ones for the requested
     * page. A page number outside 1 to 4 leaves every page hidden.
     */
    private void switchPage(int page) {
        currentPage = page;
        hideLoading();
        if (inputSubmitLayout != null) {
            inputSubmitLayout.setVisibility(View.GONE);
        }
        if (wapLayout != null) {
            wapLayout.setVisibility(View.GONE);
        }
        if (infoLayout != null) {
            infoLayout.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        leftText.setVisibility(View.GONE);
        leftText.setOnClickListener(null);
        backImage.setVisibility(View.GONE);
        backImage.setOnClickListener(null);
        rightText.setVisibility(View.GONE);
        rightText.setOnClickListener(null);

        switch (page) {
            case 1:
                showInputPage();
                leftText.setVisibility(View.VISIBLE);
                leftText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 2:
                showWapPage();
                backImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("关闭");
                backImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow only steps back in web history and hides the submit bar;
                        // with no history it does nothing, while the hardware back key returns to
                        // page 1 in that case.
                        if (wapWebView.canGoBack()) {
                            wapWebView.goBack();
                            wapSubmitLayout.setVisibility(View.GONE);
                        }
                    }
                });
                rightText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchPage(1);
                    }
                });
                break;
            case 3:
                leftText.setVisibility(View.VISIBLE);
                leftText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDiscard();
                    }
                });
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("发布");
                rightText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishGoods();
                    }
                });
                break;
            case 4:
                showEmptyPage();
                backImage.setVisibility(View.VISIBLE);
                backImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchPage(1);
                    }
                });
                break;
        }
    }

    /**
     * The message is trimmed before fix() runs, and a category must be chosen first: both
     * classifyid and subclassifyid must be non-empty or a toast asks for a category and nothing is
     * sent. The request body is goodsInfo.toString(); success closes the activity, failure stays
     * on the page so the user can publish again.
     */
    private void publishGoods() {
        if (publishing) {
            return;
        }
        goodsInfo.recommend = infoMessageInput.getText().toString().trim();
        goodsInfo.fix();
        if (StringUtils.isEmpty(goodsInfo.classifyid) || StringUtils.isEmpty(goodsInfo.subclassifyid)) {
            UiUtils.showToast(activityContext, "请选择分类");
            return;
        }
        publishing = true;
        showLoading(STATE_LOADING);
        ApiClient.publishUploadGoods(this, goodsInfo.toString(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                publishing = false;
                hideLoading();
                UiUtils.showToast(activityContext, "发布成功");
                finish();
            }

            @Override
            public void onFailure(int errorCode) {
                publishing = false;
                hideLoading();
                UiUtils.showToast(activityContext, "发布失败，请重试！");
            }
        });
    }

    /**
     * The URL is checked again because the wap submit button may pass a URL set earlier; an
     * invalid one opens the empty page. The soft keyboard is hidden before the loading overlay
     * appears.
     */
    private void fetchGoodsInfo(String url) {
        if (!isGoodsUrl(url)) {
            switchPage(4);
            return;
        }
        UiUtils.hideSoftInput(getWindow().getDecorView(), activityContext);
        showLoading(STATE_LOADING);
        final String goodsUrl = url;
        ApiClient.fetchUploadGoodsInfo(activityContext, goodsUrl, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                UploadGoodsInfo tmp = (UploadGoodsInfo)object;
                // A null result is treated as failure code -99, which takes the error-view branch
                // with a retry button rather than the empty page.
                if (tmp == null) {
                    onFailure(-99);
                    return;
                }
                hideLoading();
                goodsInfo = tmp;
                goodsInfo.fix();
                showGoodsInfo();
            }

            @Override
            public void onFailure(int errorCode) {
                hideLoading();
                // Error code -123 opens the empty page so the user can enter a new URL; any other
                // code shows the error view, whose retry calls fetchGoodsInfo again with the same
                // URL.
                if (errorCode == -123) {
                    switchPage(4);
                } else {
                    showLoadFailed(STATE_ERROR, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchGoodsInfo(goodsUrl);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the confirm button closes the activity; the cancel button has no listener and just
     * dismisses the dialog.
     */
    private void confirmDiscard() {
        DialogUtils.showConfirmDialog(this, "确定不发布商品了？", "确定", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // Follows the banner buttons for each page, except that on page 2 with no web history the
        // key returns to page 1.
        switch (currentPage) {
            case 1:
                finish();
                break;
            case 2:
                if (wapWebView.canGoBack()) {
                    wapWebView.goBack();
                    wapSubmitLayout.setVisibility(View.GONE);
                } else {
                    switchPage(1);
                }
                break;
            case 3:
                confirmDiscard();
                break;
            case 4:
                switchPage(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (inputViewPager != null) {
            inputViewPager.release();
        }
        if (inputWebView != null) {
            inputWebView.stopLoading();
            inputWebView.destroy();
            inputWebView = null;
        }
        if (wapWebView != null) {
            // The wap WebView comes from the layout, so it is detached from its parent before
            // stopLoading and destroy; both WebViews are then set to null, and super.onDestroy
            // runs last.
            if (wapWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) wapWebView.getParent()).removeView(wapWebView);
            }
            wapWebView.stopLoading();
            wapWebView.destroy();
            wapWebView = null;
        }
        super.onDestroy();
    }
}
