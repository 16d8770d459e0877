/*
 * Shows the detail screen for one shopping item, fetched by the "id" extra, inside a
 * pull-to-refresh list whose content is carried by two header views. onCreate sets up the share
 * popup and the views. loadGoodsDetail then fetches the item, and bindGoodsData fills the header,
 * starts the comment, recommendation and browse-report requests, and may start a countdown timer.
 * goodsInfo is shared state read by many click handlers and stays null until the first successful
 * load. Scrolling the list hides or reveals the top banner, and the favourite, comment, delete and
 * share actions each go through ApiClient callbacks that update the views in place.
 */
package com.solvalor.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.AliRecommentResult;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.HelpViewUtil;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.solvalor.widget.ViewPagerEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with setOnClickListener(this) for the comment, hot-comment and report buttons, with
 * the ids dispatched in the onClick override further down. The paging callbacks are empty and
 * hasMore returns false, so pull-to-refresh is the only list action that has an effect.
 */
public class ShoppingGoodsDetailsActivity extends BaseActivity implements RefreshListView.OnRefreshListener, RefreshListView.OnListTouchListener {
    /**
     * Read from the "id" extra in onCreate. An empty value finishes the screen before any view is
     * built, so every later use can rely on it being set.
     */
    private String goodsId;
    /**
     * Alias of this, used as the Context inside anonymous listeners.
     */
    private BaseActivity activity;
    /**
     * Replaced on every successful load and null before the first one. That is why the share and
     * buy cases return early, while other paths, such as the report entry in the share popup, pass
     * it on as it is.
     */
    private Shopping_detail_info goodsInfo;
    private ThirdPlatformUtils sharePopUtils;
    private boolean actionPending = false;

    private RefreshListView listView;
    private View headerView;
    private View headerTopView;
    private View bannerLayout;
    /**
     * X position of the last ACTION_DOWN, shared by the banner pager and the shopping-list
     * scroller. An ACTION_UP to the right of it counts as a rightward swipe.
     */
    private float touchStartX;
    /**
     * The banner image list last handed to the pager. It is kept so that a refresh with the same
     * list does not reload the pager.
     */
    private ArrayList<String> imageUrls;

    private ViewPagerEx viewPager;
    private TextView titleView;
    private TextView priceView;
    private TextView fromView;
    private TextView youhuiGetView;
    private TextView couponCodeView;
    private TextView couponCopyButton;
    private View couponLayout;
    private TextView authorView, recommendView;
    private TextView likeTextView; //添加收藏
    private ImageView likeImageView;
    private TextView buyButton;
    private LinearLayout commentListLayout = null;
    private LinearLayout commentRootLayout = null;
    private TextView commentButton = null;
    private LinearLayout hotCommentListLayout = null;
    private LinearLayout hotCommentRootLayout = null;
    private TextView hotCommentButton = null;
    private LinearLayout paiLayout = null;
    private LinearLayout paiRootLayout = null;
    private TextView paiButton = null;
    private LinearLayout shoppingListRootLayout = null;
    private LinearLayout shoppingListLayout = null;
    private HorizontalScrollView shoppingListScrollView = null;
    private LinearLayout goodsRootLayout = null;
    private NoScrollGridView goodsGridView = null;


    private boolean helpViewPending = false;

    /**
     * Shows the help overlay for this screen at most once per pending request. bindGoodsData sets
     * helpViewPending and posts message 1 after 500 ms, and the flag is cleared once the overlay
     * is shown. If the user was not logged in at that moment, the flag stays set and a later post
     * from onResume can show it. The isFinishing and destroyed checks keep it away from a screen
     * that is closing.
     */
    Handler helpViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || destroyed) return;
            if (helpViewPending && UserSession.isLogin()) {
                helpViewPending = false;
                HelpViewUtil.getInstance().show(activity, HelpViewUtil.HelpViewType.GOODS_DETAILS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an id nothing can be loaded, so the screen closes at once and the rest of
        // onCreate, including setContentView, is skipped.
        goodsId = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(goodsId)) {
            finish();
            return;
        }

        activity = this;

        sharePopUtils = new ThirdPlatformUtils(getApplicationContext());
        // The four labels and four icons are matched by position, and the index passed to onClick
        // below picks the action: 0 opens PaiUpLoad, 1 BrowseRecordActivity, 2 GoodsMain, 3
        // LuckyHelpActivity.
        sharePopUtils.setBottomLayoutData(new String[]{"评测", "浏览历史", "珍选首页", "帮助反馈"}, new Integer[]{
                        R.drawable.shopping_report,
                        R.drawable.recipe_detail_bottom_pop_icon_history,
                        R.drawable.shopping_detail_bottom_pop_home_icon,
                        R.drawable.recipe_detail_bottom_pop_icon_help
                },
                new ThirdPlatformUtils.SharePopFactoryClickListener() {
                    @Override
                    public void onClick(int id) {
                        switch (id) {
                            case 0:
                                // When not logged in, the user is sent to the login screen and the
                                // upload screen is skipped; they must choose the entry again
                                // afterwards.
                                if (!UserSession.isLogin()) {
                                    startActivity(new Intent(activity, LoginActivity.class));
                                    break;
                                }
                                Intent i = new Intent(ShoppingGoodsDetailsActivity.this, PaiUpLoad.class);
                                // The upload screen receives paiTypeIndex 5 and the current
                                // goodsInfo, which is still null if the detail load has not
                                // finished yet.
                                i.putExtra("paiTypeIndex", 5);
                                i.putExtra("goods_info", goodsInfo);
                                startActivity(i);
                                break;
                            case 1:
                                Intent historyIntent = new Intent(activity, BrowseRecordActivity.class);
                                historyIntent.putExtra("index", 3);
                                startActivity(historyIntent);
                                break;
                            case 2:
                                Intent intent = new Intent(activity, GoodsMain.class);
                                startActivity(intent);
                                // Finishing here means the goods home screen replaces this screen
                                // instead of being stacked on top of it.
                                finish();
                                break;
                            case 3:
                                Intent help = new Intent(activity, LuckyHelpActivity.class);
                                startActivity(help);
                                break;
                        }

                    }
                });


        // The layout must be set before initViews, because every findViewById there reads from it.
        // loadGoodsDetail then needs those views for its loading state and for binding.
        setContentView(R.layout.lay_shopping_goods_details);

        initViews();
        loadGoodsDetail();
    }

    private void initViews() {
        bannerLayout = findViewById(R.id.shopping_goodsdetails_banner_lay);
        // headerView holds the banner, the texts, the comments, the reports, the shopping lists
        // and the recommendation grid; headerTopView is added as a second header after it.
        headerView = this.getLayoutInflater().inflate(R.layout.shopping_goodsdetails, null);
        headerTopView = this.getLayoutInflater().inflate(R.layout.shopping_goodsdetail_header03, null);
        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.setRefreshListviewOnTouchListener(this);
        listView.addHeaderView(headerView);
        listView.addHeaderView(headerTopView);
        listView.removeFooter();
        listView.setScrollToTopByPX(true);
        // The adapter always reports one row, which is a blank TextView. All real content sits in
        // the headers, and the single row gives the list a body under them; bindGoodsData also
        // sets the list count to 1.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(ShoppingGoodsDetailsActivity.this);
                tv.setText(" ");
                return tv;
            }
        });

        viewPager = (ViewPagerEx) headerView.findViewById(R.id.shopping_goodsdetails_viewpager);
        LinearLayout.LayoutParams stParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Setting the height to the screen width makes the banner square, which matches the
        // screenWidth by screenWidth crop used in createView.
        stParams.height = screenWidth;
        viewPager.setLayoutParams(stParams);
        // Used only to detect a rightward swipe on the banner: DOWN records x, and an UP with a
        // larger x calls setSwipeBackState(1). The shopping-list scroller below has the same
        // logic, and both write touchStartX.
        viewPager.set_ViewPagerTouchListener(new ViewPagerEx.OnViewPagerTouchListener() {
            @Override
            public void onPagerTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (event.getX() > touchStartX) {
                            setSwipeBackState(1);
                        }
                        break;
                }

            }
        });

        titleView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_title);
        priceView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_price);
        fromView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_from);
        youhuiGetView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_youhui_get);
        couponCodeView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_youhui_copy_code);
        couponCopyButton = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_youhui_copy_btn);
        couponLayout = headerView.findViewById(R.id.shopping_goodsdetails_youhui_copy_lay);
        authorView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_auother);
        recommendView = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_message);

        TextViewHelper.applyTitleStyle(titleView);
        TextViewHelper.applyContentStyle(recommendView);
        recommendView.setLineSpacing(0, 1.4f);

        //----添加收藏，显示商品--------
        likeTextView = (TextView) findViewById(R.id.shopping_goodsdetails_like_text);
        // The like, buy and lucky views are looked up in the activity layout, not in headerView,
        // so they stay outside the scrolling list.
        likeImageView = (ImageView) findViewById(R.id.shopping_goodsdetails_like_img);
        buyButton = (TextView) findViewById(R.id.shopping_goodsdetails_buy);
        commentRootLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_comment_root_layout);
        hotCommentRootLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_comment_root_layout_hot);
        commentListLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_comment_layout);
        hotCommentListLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_comment_layout_hot);
        commentButton = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_comment_button);
        hotCommentButton = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_comment_button_hot);
        LinearLayout.LayoutParams cbLP = (LinearLayout.LayoutParams) commentButton.getLayoutParams();
        // Each of the three see-all buttons is sized to three quarters of the screen width. On a
        // 1080 px screen that is 810 px, and the int cast drops any fraction.
        cbLP.width = (int) (screenWidth * 0.75);
        commentButton.setLayoutParams(cbLP);
        commentButton.setOnClickListener(this);
        cbLP = (LinearLayout.LayoutParams) hotCommentButton.getLayoutParams();
        cbLP.width = (int) (screenWidth * 0.75);
        hotCommentButton.setLayoutParams(cbLP);
        hotCommentButton.setOnClickListener(this);

        paiRootLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_pai_root_layout);
        paiLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_pai_lay);
        paiButton = (TextView) headerView.findViewById(R.id.shopping_goodsdetails_pai_button);
        cbLP = (LinearLayout.LayoutParams) paiButton.getLayoutParams();
        cbLP.width = (int) (screenWidth * 0.75);
        paiButton.setLayoutParams(cbLP);
        paiButton.setOnClickListener(this);

        shoppingListLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_shoppinglist_layout);
        shoppingListRootLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_shoppinglist_root_layout);
        shoppingListScrollView = (HorizontalScrollView) headerView.findViewById(R.id.shopping_goodsdetails_shoppinglist_scrollview);
        shoppingListScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        if (event.getX() > touchStartX) {
                            setSwipeBackState(1);
                        }
                        break;
                }
                // Returning false leaves the event to the scroll view, so horizontal scrolling
                // keeps working while the swipe is watched.
                return false;
            }
        });

        goodsRootLayout = (LinearLayout) headerView.findViewById(R.id.shopping_goodsdetails_goods_root_layout);
        goodsGridView = (NoScrollGridView) headerView.findViewById(R.id.shopping_goodsdetails_goods_gridview);

        viewPager.setViewPagerExListener(new ViewPagerEx.ViewPagerExListener() {

            @Override
            public void onItemSelected(int arg0, Object obj) {

            }

            @Override
            public void onItemClick(int arg0, Object obj) {
                // Opens the full-screen preview at the tapped page. The guard makes a tap before
                // the data arrives, or on an item without images, do nothing.
                if(goodsInfo != null && goodsInfo.csalvepic != null && !goodsInfo.csalvepic.isEmpty()){
                    ImagePreviewActivity.open(activity, goodsInfo.csalvepic, arg0);
                }

            }

            @Override
            public View createView(Object obj) {
                LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(ShoppingGoodsDetailsActivity.this);
                iv.setLayoutParams(imageParams);
                iv.setScaleType(ScaleType.FIT_XY);
                iv.setBackgroundColor(0xfff2f2f2);
                // Each page loads its URL cropped to a square of the screen width, the same size
                // as the pager itself.
                GlideHelper.loadImageCropped(activity, (String) obj, iv, screenWidth, screenWidth, GlideHelper.CropType.centerCrop);
                return iv;
            }
        });

        // The lucky-draw panel is part of the activity layout; bindGoodsData decides whether
        // luckyText or luckyLayout is shown.
        luckyText = findViewById(R.id.shopping_goodsdetails_top_lucky_text);
        luckyLayout = findViewById(R.id.shopping_goodsdetails_top_lucky_lay);
        luckyTitleView = (TextView) findViewById(R.id.shopping_goodsdetails_top_lucky_title);
        luckyCountView = (TextView) findViewById(R.id.shopping_goodsdetails_top_lucky_count);
        luckyTimeView = (TextView) findViewById(R.id.shopping_goodsdetails_top_lucky_time);
        luckyBuyView = (TextView) findViewById(R.id.shopping_goodsdetails_top_lucky_buy);
    }

    /**
     * 两个图片列表不同或任一为空时返回 true
     */
    private boolean isListChanged(ArrayList<String> list1, ArrayList<String> list2) {
        // Null is treated the same as empty, so an empty image list is still handed to the pager.
        // Order matters: ["a","b"] against ["b","a"] returns true at index 0, while two equal
        // lists return false.
        if (list1 == null || list2 == null || list1.isEmpty() || list2.isEmpty()) {
            return true;
        }
        if (list1.size() != list2.size()) {
            return true;
        }
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return true;
            }
        }
        return false;
    }


    private void bindGoodsData() {
        // Only a changed image list reloads the pager, so a pull-to-refresh with the same pictures
        // leaves the banner as it is.
        if (isListChanged(imageUrls, goodsInfo.csalvepic))
        {
            viewPager.loadData(goodsInfo.csalvepic, 3000, true);
            imageUrls = goodsInfo.csalvepic;
        }

        // cname may contain HTML, which Html.fromHtml renders; the recommend text further down is
        // handled the same way.
        titleView.setText(Html.fromHtml(goodsInfo.cname));

        // When mprice is empty or exactly "0.00", the shown price falls back to cprice. For
        // example, mprice "0.00" with cprice "12.50" shows 12.50 after the currency sign. The
        // value is written back into goodsInfo, so later readers see the fallback.
        if(StringUtils.isEmpty(goodsInfo.mprice) || goodsInfo.mprice.equals("0.00")){
            goodsInfo.mprice  = goodsInfo.cprice;
        }
        if(StringUtils.isEmpty(goodsInfo.mprice) || goodsInfo.mprice.equals("0.00")){
            goodsInfo.mprice  = goodsInfo.cprice;
        }
        priceView.setText("￥ "+ goodsInfo.mprice);
        // fromView keeps its layout text when slname is empty.
        if (!StringUtils.isEmpty(goodsInfo.slname)) fromView.setText(goodsInfo.slname);

        // type "2" switches to the coupon presentation. The buy button is relabelled, and either
        // the receive link or the copyable coupon code is shown, with receiveaddress taking
        // precedence.
        if (!StringUtils.isEmpty(goodsInfo.type) && goodsInfo.type.equals("2")) {
            buyButton.setText("去使用");
            if (!StringUtils.isEmpty(goodsInfo.receiveaddress)) {
                //显示优惠码下面的领取按钮
                youhuiGetView.setVisibility(View.VISIBLE);
                youhuiGetView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myi = new Intent(activity, WebActivity.class);
                        myi.putExtra("url", goodsInfo.receiveaddress);
                        startActivity(myi);
                    }
                });
            } else {
                youhuiGetView.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(goodsInfo.couponnum)) {
                    couponLayout.setVisibility(View.VISIBLE);
                    couponCodeView.setText(goodsInfo.couponnum);
                    couponCopyButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the code through the system clipboard service and confirms
                            // with a toast.
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(goodsInfo.couponnum);
                            UiUtils.showToast(activity, "优惠码已复制到剪贴板");
                        }
                    });
                } else {
                    couponLayout.setVisibility(View.GONE);
                }
            }
        }

        recommendView.setText(Html.fromHtml(goodsInfo.recommend));
        // createusername is joined in as it is, so a null value shows the word null.
        authorView.setText("来自于 " + goodsInfo.createusername + " 的推荐");

        // Only the string "1" marks the item as liked. The selected state of likeTextView is what
        // toggleFavorite later reads to choose between adding and cancelling.
        boolean isLiked = (!StringUtils.isEmpty(goodsInfo.is_like_zhen) && goodsInfo.is_like_zhen.equals("1")) ? true : false;
        likeTextView.setSelected(isLiked);
        likeImageView.setSelected(isLiked);
        listView.setListCount(1);
        // A refresh rebinds the panel, so any countdown from the previous bind is stopped first;
        // otherwise two timers would both decrement countdownMillis.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (!StringUtils.isEmpty(goodsInfo.flaging)) {
            // With flaging "2", gou is checked before shiyong, so when both are present the draw
            // panel is the one shown. flaging "1" only makes luckyText visible.
            if (goodsInfo.flaging.equals("2") && goodsInfo.dataing != null && goodsInfo.dataing.gou != null) {
                luckyLayout.setVisibility(View.VISIBLE);
                luckyTitleView.setText("免费抽奖进行中");
                luckyCountView.setText("共" + goodsInfo.dataing.gou.ctnumber + "件。距结束 ");
                // ctendtime is taken as a number of seconds left and turned into milliseconds, and
                // a value of 0 or 1 skips the countdown. A non-numeric value throws here, and the
                // catch in loadGoodsDetail then skips the rest of this method, including the
                // comment and recommendation requests.
                countdownMillis = Long.valueOf(goodsInfo.dataing.gou.ctendtime);
                if (countdownMillis > 1) {
                    countdownMillis *= 1000;
                    startCountdown();
                }
                luckyBuyView.setText("抽奖");
                luckyBuyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, LuckyDetailsActivity.class);
                        intent.putExtra("cid", goodsId);
                        // goodsInfo.dataing is read when the button is clicked, so it reflects the
                        // latest load.
                        intent.putExtra("ctid", goodsInfo.dataing.gou.ctid);
                        startActivity(intent);
                    }
                });
            } else if (goodsInfo.flaging.equals("2") && goodsInfo.dataing != null && goodsInfo.dataing.shiyong != null) {
                luckyLayout.setVisibility(View.VISIBLE);
                luckyTitleView.setText("免费试用进行中");
                luckyBuyView.setText("申请试用");
                luckyCountView.setText("共" + goodsInfo.dataing.shiyong.ctnumber + "件。距结束 ");
                countdownMillis = Long.valueOf(goodsInfo.dataing.shiyong.ctendtime);
                if (countdownMillis > 1) {
                    countdownMillis *= 1000;
                    startCountdown();
                }

                luckyBuyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, LuckyTestDetailsActivity.class);
                        intent.putExtra("cid", goodsId);
                        intent.putExtra("ctid", goodsInfo.dataing.shiyong.ctid);
                        startActivity(intent);
                    }
                });
            } else if (goodsInfo.flaging.equals("1")) {
                luckyText.setVisibility(View.VISIBLE);
            }

        }

        // These follow-up requests start only after the header is bound, and they run again on
        // every refresh.
        loadComments();
        ApiClient.reportBrowse(this, goodsId, "item", "", "", "", goodsInfo.taobaokeid, "", "");
        loadRecommendations();
        // Marks the help overlay as wanted. The hasMessages check avoids queuing a second message
        // when one from onResume is already waiting.
        helpViewPending = true;
        if (!helpViewHandler.hasMessages(1)) {
            helpViewHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting again here lets a pending help overlay appear after the user returns from login.
        // When nothing is pending, the message does nothing.
        if (!helpViewHandler.hasMessages(1)) {
            helpViewHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    private void loadGoodsDetail() {
        // The loading state is shown on every call, including pull-to-refresh and the retry from
        // the error view.
        showLoadingView(STATE_LOADING);
        ApiClient.getGoodsDetail(this, goodsId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result is sent to onFailure with code 99, so it gets the same retry view
                // as a network error.
                goodsInfo = (Shopping_detail_info) obj;
                if (goodsInfo == null) {
                    onFailure(99);
                    return;
                }

                // The browse record is written before binding, so it is stored even if binding
                // throws.
                BrowseRecordUtil.getInstance().addGoodsRecord(goodsInfo);
                hideLoadingView();
                // Any exception during binding is printed and swallowed, which leaves the header
                // partly filled instead of closing the screen.
                try {
                    bindGoodsData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // The retry listener calls loadGoodsDetail again, which replaces the error view
                // with the loading state.
                showLoadError(STATE_ERROR, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadGoodsDetail();
                    }
                });
            }
        });
    }

    /**
     * Scratch values for formatCountdown. They are recomputed on each call and carry nothing from
     * one tick to the next.
     */
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    /**
     * Fixed unit sizes in milliseconds, used to split countdownMillis into days, hours, minutes
     * and seconds.
     */
    private long dayMillis = 86400000;
    private long hourMillis = 3600000;
    private long minuteMillis = 60000;
    private long secondMillis = 1000;
    private long remainderMillis;

    /**
     * Y position of the reference touch for onListTouch. It moves to the current position each
     * time the banner toggles, so each toggle needs a fresh 50 px of travel.
     */
    private float lastTouchY = 0;
    /**
     * Whether the banner is in its shown position. onListTouch only hides it when this is true and
     * only shows it when this is false.
     */
    private boolean bannerShown = true;
    /**
     * The slide animations are created on first use and reused after that.
     */
    private TranslateAnimation showSlide02;
    private TranslateAnimation hideSlide;
    private TranslateAnimation luckySlideUp;
    private TranslateAnimation luckySlideDown;


    //幸运名单===============================================
    private View luckyText;
    private View luckyLayout;
    private TextView luckyTitleView;
    private TextView luckyCountView;
    private TextView luckyTimeView;
    private TextView luckyBuyView;
    /**
     * Remaining time in milliseconds. It is decremented by 100 on each tick and rendered by
     * formatCountdown.
     */
    private long countdownMillis;
    /**
     * Non-null while a countdown runs. It is cancelled by bindGoodsData, by startCountdown, by
     * formatCountdown at the end of the countdown, and by onDestroy.
     */
    private Timer countdownTimer;

    //================end幸运名单==========================================================================

    //其他模块==================================================================================================
    //推荐
    private void loadRecommendations() {

        // The item id and name are sent together. The reply is a map keyed by request name, read
        // below.
        ApiClient.getGoodsRecommend(this, goodsId, goodsInfo.cname, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                //obj 是一个hashmap
                HashMap<String, Object> _map = (HashMap<String, Object>) obj;
                // An empty map goes to onFailure, which does nothing, so the sections keep
                // whatever visibility the layout gave them.
                if (_map == null || _map.isEmpty()) {
                    onFailure(99);
                    return;
                }

                ArrayList<UserFavCollectInfo> collectInfos = (ArrayList<UserFavCollectInfo>) _map.get("collect_getLinkedRecommendCollectList");
                ArrayList<PaiItemData> paiList = (ArrayList<PaiItemData>) _map.get("pai_getZhenGoodsPaiListByZhenId");
                AliRecommentResult recommentResult = (AliRecommentResult) _map.get("common_AlibabaBaichuanAppRecommendRequest");
                // Each show method returns early on null or empty input, so a missing key in the
                // map leaves its section untouched.
                showPaiList(paiList);
                showShoppingLists(collectInfos);
                // Only the recommendation result feeds the grid; the first argument is null.
                showRecommendGrid(null, recommentResult);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Slides the banner down from 1.4 of its own height above into place, and setFillAfter keeps
     * the end position after the 300 ms run. When the lucky panel is showing, it slides from one
     * of its own heights above, so both finish together.
     */
    private void showBannerUp() {
        if (showSlide02 == null) {
            showSlide02 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1.4f, Animation.RELATIVE_TO_SELF, 0f);
            showSlide02.setDuration(300);
            showSlide02.setFillAfter(true);
        }
        bannerLayout.startAnimation(showSlide02);

        // isShown is false when the panel or any parent is hidden, so a hidden panel is not
        // animated.
        if (luckyLayout != null && luckyLayout.isShown()) {
            if (luckySlideUp == null) {
                luckySlideUp = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
                luckySlideUp.setDuration(300);
                luckySlideUp.setFillAfter(true);
            }
            luckyLayout.startAnimation(luckySlideUp);
        }

        bannerShown = true;
    }

    /**
     * The reverse of showBannerUp: it moves the banner up by 1.4 of its height and the lucky panel
     * up by one of its heights, and holds them there with setFillAfter. The views keep their
     * layout positions; only their drawing moves.
     */
    private void hideBanner() {
        if (hideSlide == null) {
            hideSlide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.4f);
            hideSlide.setDuration(300);
            hideSlide.setFillAfter(true);
        }

        bannerLayout.startAnimation(hideSlide);
        if (luckyLayout != null && luckyLayout.isShown()) {
            if (luckySlideDown == null) {
                luckySlideDown = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                luckySlideDown.setDuration(300);
                luckySlideDown.setFillAfter(true);
            }
            luckyLayout.startAnimation(luckySlideDown);
        }
        bannerShown = false;
    }

    // 列表上下滑动超过 50px 时隐藏或显示顶部栏
    @Override
    public void onListTouch(MotionEvent event) {
        // Example: DOWN at y=400, then a MOVE to y=340 passes 400 > 390, hides the banner and sets
        // lastTouchY to 340. A later MOVE to y=395 passes 340 < 345 and shows the banner again.
        // Moves within 50 px of the reference do nothing.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (bannerShown && lastTouchY > event.getY() + 50) {
                lastTouchY = event.getY();
                hideBanner();
            } else if (!bannerShown && lastTouchY < event.getY() - 50) {
                lastTouchY = event.getY();
                showBannerUp();
            }
        }
    }

    /**
     * Holds the views of one recommendation cell and sizes them when the cell is first inflated,
     * so recycled cells keep that size.
     */
    private class MaybeLikeHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView priceView;

        public int itemSize;

        public MaybeLikeHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.item_goodsdetail_maybelike_img);
            titleView = (TextView) v.findViewById(R.id.item_goodsdetail_maybelike_text);
            priceView = (TextView) v.findViewById(R.id.item_goodsdetail_maybelike_price);
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Half of the screen width, less 30 dp. On a 1080 px screen at 3x density that is
            // (1080 - 90) / 2 = 495 px, used for the square image and for the title width.
            itemSize = (screenWidth - UiUtils.dip2px(ShoppingGoodsDetailsActivity.this, 30))/2;
            lp.height = lp.width = itemSize;
            imageView.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            lp.width = itemSize;
            titleView.setLayoutParams(lp);
        }
    }

    /**
     * Wraps each entry of baichuans.result with goods set to null, so every grid cell built here
     * takes the baichuan branch. A null result, or a null result list, gives an empty list.
     */
    private ArrayList<MaybeLike_BaiChuan> buildRecommendList(ArrayList<ZhenGoodsItemData> zhens, AliRecommentResult baichuans) {
        ArrayList<MaybeLike_BaiChuan> list = new ArrayList<>();
        if (baichuans != null && baichuans.result != null) {
            for (AliRecommentResult.AliRecommentResult_Item recommentItem : baichuans.result) {
                list.add(new MaybeLike_BaiChuan(null, recommentItem));
            }
        }
        return list;
    }

    /**
     * One grid entry holding either an internal goods item or a recommendation item. The grid code
     * checks goods first and baichuan second.
     */
    public class MaybeLike_BaiChuan implements Serializable {
        public ZhenGoodsItemData goods;
        public AliRecommentResult.AliRecommentResult_Item baichuan;

        public MaybeLike_BaiChuan(ZhenGoodsItemData g, AliRecommentResult.AliRecommentResult_Item b) {
            this.goods = g;
            this.baichuan = b;
        }
    }

    // 最多显示20个
    private void showRecommendGrid(ArrayList<ZhenGoodsItemData> zhenGoods, final AliRecommentResult baichuans) {

            // buildRecommendList never returns null, so this emptiness check is what keeps the
            // section hidden when there is nothing to show.
            final ArrayList<MaybeLike_BaiChuan> list = buildRecommendList(zhenGoods, baichuans);
            if (list == null || list.isEmpty()) return;

            goodsRootLayout.setVisibility(View.VISIBLE);

            // The click path follows getView: a goods entry opens another detail screen for its
            // cid, and a recommendation entry goes through BuyNavigator with the result's pvid and
            // scm.
            goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if(list.get(i).goods != null){
                        Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, ShoppingGoodsDetailsActivity.class);
                        intent.putExtra("id", list.get(i).goods.cid);
                        startActivity(intent);
                    }else if(list.get(i).baichuan != null){
                        BuyNavigator.openRecommendItem(ShoppingGoodsDetailsActivity.this, "-1", list.get(i).baichuan.itemId, "", "item", true, baichuans.pvid, baichuans.scm, "", "info_show_baichuan", true, null);
                    }

                }
            });

            goodsGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Caps the grid at 20 cells, so items past index 19 are never shown or
                    // clickable.
                    if (list.size() > 20)
                        return 20;
                    else
                        return list.size();
                }

                @Override
                public Object getItem(int i) {
                    return i;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    MaybeLikeHolder holder;
                    // Cells are recycled through the view tag, so the holder and its sizing are
                    // built only once per inflated view.
                    if (view == null) {
                        view = getLayoutInflater().inflate(R.layout.item_goodsdetail_maybelike, null);
                        holder = new MaybeLikeHolder(view);
                        view.setTag(holder);
                    } else {
                        holder = (MaybeLikeHolder) view.getTag();
                    }
                    if(list.get(i).goods != null){
                        GlideHelper.loadImageSized(activity, list.get(i).goods.cpicurl, holder.imageView, holder.itemSize, holder.itemSize);
                        holder.titleView.setText(list.get(i).goods.cname);
                        holder.priceView.setText("￥" + list.get(i).goods.cprice);
                    }else if(list.get(i).baichuan != null){
                        // The pic value has "http:" put in front of it before loading.
                        GlideHelper.loadImageSized(activity, "http:" + list.get(i).baichuan.pic, holder.imageView, holder.itemSize, holder.itemSize);
                        holder.titleView.setText(list.get(i).baichuan.itemName);
                        holder.priceView.setText("￥" + list.get(i).baichuan.getPrice());
                    }
                    return view;
                }
            });
        }

    private void showShoppingLists(ArrayList<UserFavCollectInfo> collectList) {
        // Old items are removed before new ones are added, so a refresh replaces the row instead
        // of appending to it.
        if (collectList == null || collectList.isEmpty()) return;
        shoppingListRootLayout.setVisibility(View.VISIBLE);
        shoppingListLayout.removeAllViews();
        for (UserFavCollectInfo info : collectList) {
            View v = buildShoppingListItem(info);
            shoppingListLayout.addView(v);
        }
    }

    private View buildShoppingListItem(final UserFavCollectInfo info) {
        int padding = UiUtils.dip2px(activity, 5);
        // The integer division happens first: 1080 / 5 = 216, and times 2 gives a 432 px square
        // image, which is also the title width.
        int imageSize = screenWidth / 5 * 2;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 2, 0, 0, 0);

        // A null entry still yields an empty padded layout, so the row keeps its spacing.
        if (info == null) return layout;

        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setBackgroundColor(0xfff2f2f2);
        final TextView titleText = new TextView(activity);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imageSize, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = padding;
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(0xff333333);
        titleText.setTextSize(14);
        titleText.setMaxLines(2);
        titleText.setLayoutParams(textParams);

        GlideHelper.loadImageSized(activity, info.c320, imageView, imageSize, imageSize);
        titleText.setText(info.subject);

        layout.addView(imageView);
        layout.addView(titleText);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listIntent = new Intent(activity, ShoppingListDetailsActivity.class);
                listIntent.putExtra("collect_id", info.id);
                startActivity(listIntent);
            }
        });

        return layout;
    }

    private void showPaiList(ArrayList<PaiItemData> paiList) {
        if (paiList == null || paiList.isEmpty()) return;

        // Thumbnails are requested at 80 dp, while PaiItemHolder sizes the frames to a quarter of
        // the screen width.
        final int imageSize =UiUtils.dip2px(activity, 80);
        paiRootLayout.setVisibility(View.VISIBLE);
        // The see-all button appears only when there are three or more reports.
        paiButton.setVisibility(paiList.size() < 3 ? View.GONE : View.VISIBLE);
        paiLayout.removeAllViews();

        for (final PaiItemData data : paiList) {
            View v = getLayoutInflater().inflate(R.layout.item_suipai_listview_home, null);
            final PaiItemHolder holder = new PaiItemHolder(v);
            holder.userNameView.setText("" + data.username);
            holder.timeView.setText("" + data.dateline);
            // A subject that fails to bind is logged and skipped, so one bad entry does not stop
            // the rest of the list.
            try {
                bindPaiSubject(holder, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For type "3" the vote count is shown and a comma is added to the comment-count text
            // so the two read in sequence. Other types clear the vote text.
            String result = StringUtils.formatCount(data.replynum) + " 评论";
            if (data.type != null && data.type.equals("3")) {
                holder.voteCountView.setText(StringUtils.formatCount(data.partnum) + " 投票");
                result += ",";
            } else {
                holder.voteCountView.setText("");
            }

            holder.starCountView.setText(result);
            holder.heartCountView.setText(StringUtils.formatCount(data.likenum) + " 喜欢,");

            // The initial selected state comes from MSCApp.isPaiLiked for this report id.
            boolean selected = MSCApp.isPaiLiked(this, data.id);
            holder.messageCountIcon.setSelected(selected);
            holder.messageCountIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (view.isSelected()) return;
                    holder.messageCountIcon.setSelected(true);
                }
            });

            holder.mainImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview opens at index 0, 1 or 2 to match the tapped thumbnail, and a
                    // tap does nothing when p800 is missing.
                    if (data == null || data.photo == null || data.photo.p800 == null) return;
                    ImagePreviewActivity.open(activity, data.photo.p800, 0);
                }
            });

            holder.image02.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null || data.photo == null || data.photo.p800 == null) return;
                    ImagePreviewActivity.open(activity, data.photo.p800, 1);
                }
            });

            holder.image03.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null || data.photo == null || data.photo.p800 == null) return;
                    ImagePreviewActivity.open(activity, data.photo.p800, 2);
                }
            });

            holder.userAvatar.bindUser(activity, data.avatar, data.uid);

            // The thumbnail layout depends on the number of c180 entries. None hides the image
            // row; one shows the main image; two show the main and second images; three or more
            // show all three. More than three also puts the total in hotTextView, so 5 images show
            // three thumbnails and "5".
            if (data.photo == null || data.photo.c180 == null || data.photo.c180.isEmpty()) {
                // 纯文字
                holder.iconLayout.setVisibility(View.GONE);
            } else {
                holder.iconLayout.setVisibility(View.VISIBLE);
                if (data.photo.c180.size() == 1) {
                    // INVISIBLE rather than GONE keeps the empty slots' space, so the row has the
                    // same width whatever the count.
                    holder.image02.setVisibility(View.INVISIBLE);
                    holder.image03.setVisibility(View.INVISIBLE);
                    holder.hotTextView.setVisibility(View.INVISIBLE);
                    holder.mainImage.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(0), holder.mainImage, imageSize, imageSize, GlideHelper.CropType.centerCrop);
                } else if (data.photo.c180.size() == 2) {
                    holder.image03.setVisibility(View.INVISIBLE);
                    holder.hotTextView.setVisibility(View.INVISIBLE);
                    holder.mainImage.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(0), holder.mainImage, imageSize, imageSize, GlideHelper.CropType.centerCrop);
                    holder.image02.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(1), holder.image02, imageSize, imageSize, GlideHelper.CropType.centerCrop);
                } else {
                    holder.mainImage.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(0), holder.mainImage, imageSize, imageSize, GlideHelper.CropType.centerCrop);
                    holder.image02.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(1), holder.image02, imageSize, imageSize, GlideHelper.CropType.centerCrop);
                    holder.image03.setVisibility(View.VISIBLE);
                    GlideHelper.loadImageCropped(activity, data.photo.c180.get(2), holder.image03, imageSize, imageSize, GlideHelper.CropType.centerCrop);

                    if (data.photo.c180.size() > 3) {
                        holder.hotTextView.setVisibility(View.VISIBLE);
                        holder.hotTextView.setText("" + data.photo.c180.size());
                    } else {
                        holder.hotTextView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, UserCenterActivity.class);
                    intent.putExtra("uid", data.uid);
                    startActivity(intent);
                }
            });
            // A tap anywhere else on the item opens the report detail.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, PaiDetailsActivity.class);
                    intent.putExtra("pai_id", data.id);
                    startActivity(intent);
                }
            });
            paiLayout.addView(v);
        }
    }

    /**
     * Finds #topic# pairs and turns each into a clickable span that opens the topic. A # right
     * after another # restarts the pair instead of closing it, and an unpaired last # is ignored.
     * Trace for "a##b#c#": the # at 1 opens, the # at 2 reopens, the # at 4 closes the pair (2,4),
     * and the # at 6 opens and never closes. So only "#b#" is linked, and its click passes "b".
     */
    private void bindPaiSubject(PaiItemHolder holder, final PaiItemData data) {
        // A null subject throws here, and showPaiList catches it.
        String message = data.subject;
        final ArrayList<HashMap<String, Integer>> topicList = new ArrayList<HashMap<String, Integer>>();

        // 查找 #话题# 的起止位置
        int first_pin_index = -1;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '#') {
                if (first_pin_index < 0 || first_pin_index == i - 1) {
                    first_pin_index = i;
                } else {
                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                    map.put("startIndex", first_pin_index);
                    map.put("endIndex", i);
                    topicList.add(map);
                    first_pin_index = -1;
                }
            }
        }

        if (topicList.size() < 1) {
            //如果没有话题
            holder.messageView.setText(message);
        } else {
            //如果有话题
            final SpannableString ss = new SpannableString(message);
            for (final HashMap<String, Integer> t : topicList) {
                // The span ends at endIndex + 1 so the closing # is included, while the topic text
                // passed on leaves out both # signs.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //在这里进行话题关联操作
                        PaiDetailsActivity.openTopic(ShoppingGoodsDetailsActivity.this, ss.subSequence(t.get("startIndex") + 1, t.get("endIndex")).toString());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xffff6767);
                        ds.setUnderlineText(false);
                    }
                }, t.get("startIndex"), t.get("endIndex") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.messageView.setText(ss, BufferType.SPANNABLE);
        }
    }

    /**
     * Looks up one report item's views and sizes the first frame, the second image and the third
     * frame to a quarter of the screen width, which is 270 px on a 1080 px screen.
     */
    private class PaiItemHolder {
        public ImageView mainImage;
        public ImageView image02;
        public ImageView image03;
        public UserAvatarView userAvatar;
        public TextView userNameView;
        public TextView timeView;
        public TextView messageView;
        public ImageView messageCountIcon;
        public TextView heartCountView;
        public TextView starCountView;
        public TextView voteCountView;
        public TextView hotTextView;

        public RelativeLayout iconFrame;
        public RelativeLayout icon03Frame;
        public View iconLayout;

        PaiItemHolder(View v) {
            int imageSize = screenWidth / 4;

            mainImage = (ImageView) v.findViewById(R.id.home_list_item_icon);
            image02 = (ImageView) v.findViewById(R.id.home_list_item_icon02);
            image03 = (ImageView) v.findViewById(R.id.home_list_item_icon03);
            userAvatar = (UserAvatarView) v.findViewById(R.id.home_list_item_userIcon);
            userNameView = (TextView) v.findViewById(R.id.home_list_item_userName);
            timeView = (TextView) v.findViewById(R.id.home_list_item_time);
            messageView = (TextView) v.findViewById(R.id.home_list_item_message);
            messageCountIcon = (ImageView) v.findViewById(R.id.home_list_item_messageCount);
            heartCountView = (TextView) v.findViewById(R.id.home_list_item_heartCount);
            starCountView = (TextView) v.findViewById(R.id.home_list_item_starCount);
            voteCountView = (TextView) v.findViewById(R.id.home_list_item_votecount);
            hotTextView = (TextView) v.findViewById(R.id.home_list_item_hotText);

            iconFrame = (RelativeLayout) v.findViewById(R.id.home_list_item_icon_frame);
            icon03Frame = (RelativeLayout) v.findViewById(R.id.home_list_item_icon03_frame);

            iconLayout = v.findViewById(R.id.home_list_item_icon_lay);

            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
            iconParams.height = iconParams.width = imageSize;
            iconFrame.setLayoutParams(iconParams);

            iconParams = (LinearLayout.LayoutParams) image02.getLayoutParams();
            iconParams.height = iconParams.width = imageSize;
            image02.setLayoutParams(iconParams);

            iconParams = (LinearLayout.LayoutParams) icon03Frame.getLayoutParams();
            iconParams.height = iconParams.width = imageSize;
            icon03Frame.setLayoutParams(iconParams);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code used for the comment list, the comment writer and the reply
        // screen. Comments reload only when the returned intent reports success through
        // "_isSuccessed".
        if (resultCode == RESULT_OK && requestCode == 10001) {
            if (data != null && data.getBooleanExtra("_isSuccessed", false)) {
                //刷新评论
                loadComments();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // All click targets registered with this listener share one dispatch. The share and buy
        // cases need a loaded goodsInfo and return when it is null.
        switch (v.getId()) {
            case R.id.shopping_goodsdetails_banner_back_left:
                this.finish();
                break;
            case R.id.shopping_goodsdetails_banner_img_right:
            case R.id.shopping_goodsdetails_share_lay:
            case R.id.shopping_goodsdetails_share_text:
                if (goodsInfo == null) return;
                String goodsurl = "http://m.goods-site.example/zhen/" + goodsId + "/";
                // The share text is the recommend field with a fixed suffix added, and the link is
                // built from goodsId.
                sharePopUtils.show_share_pop(activity, goodsInfo.cname, goodsInfo.recommend + " @好味道", goodsInfo.cpicurl, null, goodsurl);
                break;
            case R.id.shopping_goodsdetails_like_lay:
            case R.id.shopping_goodsdetails_like_img:
            case R.id.shopping_goodsdetails_like_text:
                toggleFavorite();
                break;
            case R.id.shopping_goodsdetails_buy:
                if (goodsInfo == null) return;
                // With an empty cwapurl, curl is used instead and written back into goodsInfo.
                if (StringUtils.isEmpty(goodsInfo.cwapurl)) {
                    goodsInfo.cwapurl = goodsInfo.curl;
                }

                BuyNavigator.openBuyLink(this, goodsInfo.cid, goodsInfo.taobaokeid,
                        goodsInfo.cwapurl, "item", goodsInfo.slname, "info_buy", null);
                break;
            case R.id.shopping_goodsdetails_comment_button://所有评论
                intent = new Intent(this, ShoppingGoodsCommentListActivity.class);
                intent.putExtra("_goods_info", goodsInfo);
                // Started for a result, so a comment posted from the list triggers loadComments in
                // onActivityResult.
                startActivityForResult(intent, 10001);
                break;
            case R.id.shopping_goodsdetails_comment_button_hot://热门评论
                intent = new Intent(this, ShoppingGoodsCommentListActivity.class);
                intent.putExtra("_goods_info", goodsInfo);
                intent.putExtra("isHot", true);
                startActivityForResult(intent, 10001);
                break;
            case R.id.shopping_goodsdetails_pai_button://所有晒单列表
                Intent sdIntent = new Intent(this, ShoppingGoodsReportListActivity.class);
                sdIntent.putExtra("gid", goodsId);
                startActivity(sdIntent);
                break;
            case R.id.shopping_goodsdetails_comment_lay:
            case R.id.shopping_goodsdetails_comment_text:
                // 点击评论按钮
                if (!UserSession.isLogin()) {
                    // Writing a comment needs a login. The user is sent to the login screen and
                    // this click ends there.
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                    return;
                }
                intent = new Intent(this, ShoppingGoodsCommentActivity.class);
                intent.putExtra("_goods_info", goodsInfo);
                startActivityForResult(intent, 10001);
                break;
            case R.id.shopping_goodsdetails_top_lucky_text:
                intent = new Intent(this, LuckHistoryActivity.class);
                intent.putExtra("cid", goodsId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called from bindGoodsData after countdownMillis is set. Any earlier timer and any queued
     * tick messages are dropped first, so only one countdown runs. The first tick fires at once,
     * then one every 100 ms.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeMessages(1);
        // The timer thread is a daemon, so it does not keep the process alive. It only posts to
        // countdownHandler, which changes countdownMillis and sets the text on the main thread,
        // where views may be touched.
        countdownTimer = new Timer(true);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The countdown counts ticks rather than reading the clock. Each run has
                // countdownHandler subtract a fixed 100 ms from the stored value.
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 100);
    }

    /**
     * Each message subtracts 100 ms before formatting, so the first tick already shows 100 ms less
     * than the starting value.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                countdownMillis -= 100;
                String countdown = formatCountdown();
                luckyTimeView.setText(countdown);
            }
        }
    };

    /**
     * At or below 100 ms, the timer is cancelled and the end text is returned. Otherwise the value
     * is split into whole days, hours, minutes and seconds, with the rest shown as tenths. For
     * example, 90061500 ms gives 1 day and 01:01:01 with 500 ms left, shown as the day part
     * followed by "01:01:01.5". The day part appears only when days > 0.
     */
    private String formatCountdown() {
        if (countdownMillis <= 100) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            return "已结束";
        }

        String result = "";
        days = 0;
        hours = 0;
        minutes = 0;
        remainderMillis = countdownMillis;
        days = remainderMillis / dayMillis;
        remainderMillis -= days * dayMillis;

        hours = remainderMillis / hourMillis;
        remainderMillis -= hours * hourMillis;
        minutes = remainderMillis / minuteMillis;
        remainderMillis -= minutes * minuteMillis;
        seconds = remainderMillis / secondMillis;
        remainderMillis -= seconds * secondMillis;

        if (days > 0) result += (days + "天 ");
        result += padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds) + "." + (remainderMillis / 100);
        return result;
    }

    private static String padTwoDigits(long n) {
        // %02d pads to two digits, so 7 becomes "07". Hours, minutes and seconds are below 100
        // after the splits above, so the result is always two digits here.
        return String.format("%02d", n);
    }

    private void toggleFavorite() {
        // actionPending blocks repeated taps while a favourite request is in progress. It is set
        // just before each request starts and cleared in every request callback.
        if (actionPending) return;

        if (!UserSession.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // The selected state, set by bindGoodsData or by the callbacks below, picks the action.
        // Cancelling asks for confirmation first; adding does not.
        if (likeTextView.isSelected()) {
            DialogUtils.showConfirmDialog(activity, "确定取消收藏", "确定", "取消", new DialogUtils.DialogClickListener() {
                @Override
                public void onClick() {
                    // The flag is set only after the user confirms, so dismissing the dialog
                    // leaves later taps allowed.
                    actionPending = true;
                    ApiClient.cancelFavoriteGoods(ShoppingGoodsDetailsActivity.this, goodsId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            actionPending = false;
                            likeTextView.setSelected(false);
                            likeImageView.setSelected(false);
                            UiUtils.showToast(ShoppingGoodsDetailsActivity.this, "取消成功！");
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            actionPending = false;
                            UiUtils.showToast(ShoppingGoodsDetailsActivity.this, "取消失败！");
                        }
                    });
                }
            }, null);
        } else {
            actionPending = true;
            // goodsInfo may be null if the detail has not loaded yet, and the third argument is
            // null in that case.
            ApiClient.favoriteGoods(this, goodsId, goodsInfo != null ? goodsInfo.taobaokeid : null, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    actionPending = false;
                    likeTextView.setSelected(true);
                    likeImageView.setSelected(true);
                }

                @Override
                public void onFailure(int errorCode) {
                    actionPending = false;
                }
            });
        }
    }

    /**
     * Adds an item to favourites from any context, with no view updates and no pending flag. The
     * outcome is reported by toast only, and null is passed as the third argument.
     */
    public static void favoriteGoods(final Context context, String goodsId) {
        if (!UserSession.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        ApiClient.favoriteGoods(context, goodsId, null, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                UiUtils.showToast(context, "添加成功");
            }

            @Override
            public void onFailure(int errorCode) {
                UiUtils.showToast(context, "请求失败");
            }
        });
    }


    public void loadComments() {
        // Requests the comments with "1", "3" and "desc", and rebuilds the comment section from
        // scratch on each success. It is called after the detail binds, after a successful return
        // with code 10001, and after a delete.
        ApiClient.getGoodsComments(this, goodsId, "1", "3", "desc", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result is treated as a failure and shows the error toast, while an empty
                // list hides the whole section instead.
                if (obj == null) {
                    onFailure(-99);
                    return;
                }

                final List<CommentListItemBean> shoppingGoodsCommentList = (List<CommentListItemBean>) obj;
                if (shoppingGoodsCommentList == null || shoppingGoodsCommentList.isEmpty()) {
                    commentRootLayout.setVisibility(View.GONE);
                    return;
                }
                commentRootLayout.setVisibility(View.VISIBLE);
                // The see-all button shows only when three or more comments come back.
                commentButton.setVisibility((shoppingGoodsCommentList.size() < 3) ? View.GONE : View.VISIBLE);


                // Removing the old rows first keeps a reload from adding duplicates.
                commentListLayout.removeAllViews();
                for (int i = 0; i < shoppingGoodsCommentList.size(); i++) {

                    final CommentListItemBean item = shoppingGoodsCommentList.get(i);

                    RelativeLayout listItemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_comment_list, null);
                    UserAvatarView userAvatarView = (UserAvatarView) listItemLayout.findViewById(R.id.item_comment_list_photo);
                    TextView commentUserNameTextView = (TextView) listItemLayout.findViewById(R.id.item_comment_list_name);
                    final ImageView replyImageView = (ImageView) listItemLayout.findViewById(R.id.item_comment_list_reply_image);
                    final TextView replyTextView = (TextView) listItemLayout.findViewById(R.id.item_comment_list_reply_msg);
                    TextView commentDateTextView = (TextView) listItemLayout.findViewById(R.id.item_comment_list_date);
                    TextView referenceTextView = (TextView) listItemLayout.findViewById(R.id.item_comment_list_reference_control);

                    // Hidden by default, and shown again below only when the comment quotes
                    // another one.
                    referenceTextView.setVisibility(View.GONE);

                    userAvatarView.bindUser(activity, item.avatar, item.authorid);
                    userAvatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, UserCenterActivity.class);
                            intent.putExtra("uid", item.authorid);
                            startActivity(intent);
                        }
                    });

                    // A picture adds a thumbnail that opens a single-image preview. Without one,
                    // the thumbnail is hidden and has no click listener.
                    if (item.pic != null && !item.pic.isEmpty()) {
                        replyImageView.setVisibility(View.VISIBLE);
                        ImageLoader.load(replyImageView, item.pic, 0, 250, true);
                        final String pic = item.pic;
                        replyImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImagePreviewActivity.openSingle(activity, pic);
                            }
                        });
                    } else {
                        replyImageView.setVisibility(View.GONE);
                        replyImageView.setOnClickListener(null);
                    }

                    commentUserNameTextView.setText(item.author);
                    // A floors value that is empty or the literal string "null" is left out, so
                    // the date appears alone. Otherwise the floor number, a # sign and a separator
                    // come before the date.
                    if (StringUtils.isEmpty(item.floors) || item.floors.equals("null")) {
                        commentDateTextView.setText(item.dateline);
                    } else {
                        commentDateTextView.setText(item.floors + "#，" + item.dateline);
                    }

                    bindCommentText(replyTextView, item);

                    // The quote appears only when both ccid and cuname are non-empty. It reads as
                    // the quoted user's name, a colon and the quoted message.
                    if (item.ccid != null && !item.ccid.isEmpty() && item.cuname != null && !item.cuname.isEmpty()) {
                        referenceTextView.setText(UiUtils.buildEmotionText(ShoppingGoodsDetailsActivity.this, item.cuname + ": " + item.cmessage));
                        referenceTextView.setVisibility(View.VISIBLE);
                    } else {
                        referenceTextView.setVisibility(View.GONE);
                    }

                    listItemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCommentClick(item);
                        }
                    });
                    LinearLayout.LayoutParams _elp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    commentListLayout.addView(listItemLayout, _elp);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                UiUtils.showToast(getApplicationContext(), "载入评论失败!");
            }
        });
    }

    /**
     * Chooses by authorship. The logged-in user's own comment opens the delete popup. Any other
     * comment opens the reply screen with the comment and goodsInfo, started for result 10001 so
     * that a posted reply reloads the comments.
     */
    public void onCommentClick(final CommentListItemBean item) {
        if (!UserSession.isLogin()) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        final String userId = UserSession.getUid();
        if (item.authorid.equals(userId)) {
            //移除并删除评论
            showCommentPopup(item);
        } else {
            //引用回复
            Intent intent = new Intent(ShoppingGoodsDetailsActivity.this, ShoppingGoodsCommentActivity.class);
            Bundle bundle = new Bundle();
            if (item != null) {
                bundle.putSerializable("_comment_item", item);
            }
            bundle.putSerializable("_goods_info", goodsInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10001);
        }
    }


    /**
     * The popup content view is inflated once and reused, while the window itself is rebuilt on
     * each showCommentPopup.
     */
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * 显示评论弹出框
     */
    private void showCommentPopup(final CommentListItemBean item) {

        if (popupView == null) {
            popupView = this.getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
        }

        // Any window still open is dismissed before a new one is built, so at most one of these
        // popups is showing.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }

        TextView deleteTextView = (TextView) popupView.findViewById(R.id.pop_upload_pai);//实际是删除
        TextView tv = (TextView) popupView.findViewById(R.id.pop_upload_recipe);
        TextView cancelTextView = (TextView) popupView.findViewById(R.id.pop_upload_cancel);
        TextView tvExpand = (TextView) popupView.findViewById(R.id.pop_upload_expand);

        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        View main = this.getLayoutInflater().inflate(R.layout.main, null);
        popupWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // maskView, from the base screen, is shown while the popup is up. The dismiss listener
        // hides it again, however the popup closes.
        maskView.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });

        // The shared layout has several entries, and this popup uses only the delete and cancel
        // ones; the first entry is relabelled for deletion.
        tv.setVisibility(View.GONE);
        tvExpand.setVisibility(View.GONE);
        deleteTextView.setText("删除");
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup, then deletes using the current user's id and the comment's
                // cid.
                dismissPopup();
                deleteComment(UserSession.getUid(), item.cid);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Clears popupWindow so that showCommentPopup always builds a fresh window. Dismissing also
     * runs the listener that hides maskView.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * The server reply is read as a number. 1 means success and reloads the comments, 0 means
     * failure, and any other value is shown with its code; a non-numeric reply becomes -1. The
     * progress dialog is closed on every path.
     */
    private void deleteComment(String uid, String cid) {
        showProgressDialog(this, null, "正在删除评论,请稍后...");

        ApiClient.deleteGoodsComment(this, cid, uid, "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String code = obj.toString();
                int errorCode;
                try {
                    errorCode = Integer.valueOf(code);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorCode = -1;
                }

                if (errorCode == 1) {
                    UiUtils.showToast(activity, "删除成功");
                    loadComments(); //重新绑定
                } else if (errorCode == 0) {
                    UiUtils.showToast(activity, "删除失败");
                } else {
                    UiUtils.showToast(activity, "网络超时，请稍后再试..." + errorCode);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int errorCode) {
                UiUtils.showToast(activity, "网络超时，请稍后再试...");
                dismissProgressDialog();
            }
        });

    }


    private void bindCommentText(final TextView replyTextView, final CommentListItemBean item) {
        // Without mentions, the message gets emotion formatting only and no link handling.
        if (item.aboutusers == null || item.aboutusers.isEmpty()) {
            replyTextView.setText(UiUtils.buildEmotionText(activity, item.message));
            return;
        }

        final ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        String text = item.message;
        for (CommentListItemBean.AboutuserDeta aboutUser : item.aboutusers) {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("uid", StringUtils.toInt(aboutUser.uid, 0));
            user.put("start_index", text.length());
            text += " @" + aboutUser.username;
            user.put("end_index", text.length());
            users.add(user);
        }

        final SpannableString ss = UiUtils.buildEmotionText(activity, text);
        for (final HashMap<String, Object> user : users) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, UserCenterActivity.class);
                    intent.putExtra("uid", String.valueOf(user.get("uid")));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(0xffff6767);
                    ds.setUnderlineText(false);
                }
            }, (Integer) user.get("start_index"), (Integer) user.get("end_index"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what makes the clickable spans respond to taps.
        replyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        replyTextView.setText(ss, BufferType.SPANNABLE);
    }

    @Override
    public void onBackAction() {
        this.finish();
    }

    @Override
    public void onRefresh(int requestCode, int lastItemID) {
        loadGoodsDetail();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner pager and stops the countdown timer before the base class teardown.
        if (viewPager != null) viewPager.release();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemPress(int requestCode) {

    }

    @Override
    public void onLoadMore(int requestCode, int lastItemID) {

    }

    @Override
    public boolean hasMore() {
        // No paging: the list never asks for more items.
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Swipe-back is off for the screen as a whole. The banner and shopping-list listeners call
        // setSwipeBackState(1) on a rightward swipe instead.
        return false;
    }
}
