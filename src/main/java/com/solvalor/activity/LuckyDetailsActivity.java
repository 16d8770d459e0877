/*
 * Shows one free lottery item, chosen by the cid and ctid intent extras, and lets a logged-in user
 * spend draw chances on it. onCreate checks the guard and the extras, builds the banner and views,
 * subscribes to broadcasts, then calls loadDetail. loadDetail stores the result in detailData, and
 * bindDetail renders it; pull-to-refresh, broadcast action 0 and a successful draw all run
 * loadDetail again. bindDetail also sets the shared counters luckyDrawCount, drawCount and
 * drawState, which refreshLuckyNumber and onClick read to bound the stepper and gate a draw. While
 * the event runs, a 100 ms Timer posts to countDownHandler, which lowers remainingMillis and
 * redraws the end-time text until it runs out or onDestroy stops it.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.LuckyDetailData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ActivityGuard;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.widget.RefreshListView;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 免费抽奖详情
 */
public class LuckyDetailsActivity extends BaseActivity implements
        CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener {

    /**
     * Holds this screen for the anonymous adapter, link handler and request callbacks; it is set
     * in onCreate before initViews, so none of them see null.
     */
    private Activity activity;
    private String contentId;
    private String contentTypeId;

    private RefreshListView listView;

    private ImageView goodsImage;//商品图片
    private TextView goodsTitle;//商品
    private TextView goodsPrice;//商品定价
    private View buyButton;//购买按钮
    private TextView goodsFrom;//商品特卖
    private TextView goodsCount;//共几件
    private TextView sendCount;//商品多少次申请
    private TextView myLuckyNumberCountText;//我的幸运号
    private TextView addressText;//地址
    private TextView levelText;//等级
    private View levelLayout;
    private View levelLine;
    private TextView myLuckyNumbersText;//我的幸运号列表
    private View myLuckyNumberLayout;
    private TextView luckyNumHint;
    private TextView luckyNumberCountText;//幸运号数量
    private TextView luckyNumberReduceButton;//幸运号减
    private TextView luckyNumberAddButton;//幸运号加
    private View bottomLayout;
    private TextView drawLuckyButton;//抽奖按钮
    private View drawLuckyLayout;
    private WebView webView;//商品描述


    private TextView endTimeText;//结束时间

    /**
     * Replaced on every successful load; the buy listener reads this field at click time, so a
     * click uses the latest loaded detail.
     */
    private LuckyDetailData detailData;
    private boolean fromHistory = false;
    private int drawState = 1;//抽奖状态，1：可以抽奖；-1：等级不足；-2：次数不足

    @Override
    protected boolean useDefaultSetup() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the guard blocks the screen, onCreate stops here and the activity finishes when the
        // guard's dialog is dismissed; no layout, listeners or requests are set up in that case.
        if (ActivityGuard.checkBlocked(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        })) {
            return;
        }
        setContentView(R.layout.shopping_lucky_detail);

        contentId = getIntent().getStringExtra("cid");
        contentTypeId = getIntent().getStringExtra("ctid");
        // fromHistory must be read before initBanner, which uses it to decide whether the history
        // button is shown.
        fromHistory = getIntent().getBooleanExtra("fromHistory", false);
        // Every request needs both ids, so with either missing the screen closes before any
        // broadcast listener is registered.
        if (StringUtils.isEmpty(contentId) || StringUtils.isEmpty(contentTypeId)) {
            finish();
            return;
        }
        activity = this;

        initBanner();
        initViews();
        // Both actions are registered, but onAction reloads only on action 0; onDestroy removes
        // this listener.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(4, this);
        loadDetail();
        ApiClient.reportPageOpen(this);
    }

    private void initViews() {

        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        // All the detail widgets live in this header; the single adapter row below only pads the
        // list.
        View head = getLayoutInflater().inflate(
                R.layout.head_shopping_lucky_detail, null);
        listView.addHeaderView(head);
        listView.hideAllLoadedTip();//不显示已经显示全部
        listView.setOnRefreshListener(this);
        // 防止ListVIew为空时没法刷新
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int positon, View convertView, ViewGroup parent) {
                TextView textView = new TextView(activity);
                textView.setText(" ");
                return textView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });

        goodsImage = (ImageView) findViewById(R.id.shopping_lucky_detail_goods_img);
        goodsTitle = (TextView) findViewById(R.id.shopping_lucky_detail_goods_title);
        goodsFrom = (TextView) findViewById(R.id.shopping_lucky_detail_goods_from);
        goodsPrice = (TextView) findViewById(R.id.shopping_lucky_detail_goods_price);
        buyButton = findViewById(R.id.shopping_lucky_detail_goods_buy);
        goodsCount = (TextView) findViewById(R.id.shopping_lucky_detail_goods_count);
        sendCount = (TextView) findViewById(R.id.shopping_lucky_detail_goods_send_count);
        myLuckyNumberCountText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_myluckynumber_count);
        addressText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_address);
        findViewById(R.id.shopping_lucky_detail_goods_address_lay).setOnClickListener(this);
        levelText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_lv);
        levelLayout = findViewById(R.id.shopping_lucky_detail_goods_lv_lay);
        levelLine = findViewById(R.id.shopping_lucky_detail_goods_lv_line);
        myLuckyNumbersText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_myluckynumbers);
        myLuckyNumberLayout = findViewById(R.id.shopping_lucky_detail_goods_myluckynumber_lay);
        luckyNumHint = (TextView) findViewById(R.id.shopping_lucky_detail_goods_luckynum);
        luckyNumberCountText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_luckynum_number);
        luckyNumberAddButton = (TextView) findViewById(R.id.shopping_lucky_detail_goods_luckynum_add);
        luckyNumberReduceButton = (TextView) findViewById(R.id.shopping_lucky_detail_goods_luckynum_reduce);
        bottomLayout = findViewById(R.id.shopping_lucky_detail_goods_bottom_lay);
        drawLuckyButton = (TextView) findViewById(R.id.shopping_lucky_detail_goods_drawlucky);
        drawLuckyLayout = findViewById(R.id.shopping_lucky_detail_goods_drawlucky_lay);
        webView = (WebView) findViewById(R.id.shopping_lucky_detail_goods_webview);

        webView.getSettings().setJavaScriptEnabled(true);//支持JavaScript

        String ua = webView.getSettings().getUserAgentString();
        // Appends /MSC_Android_ and the app version to the stock user agent, so requests from this
        // WebView carry the app version.
        webView.getSettings().setUserAgentString(ua + "/MSC_Android_" + UserSession.getAppVersion());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("beautifulfoods:")) {
                    WebActivity.handleAppScheme(activity, url);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    // Removing the scheme leaves the rest of the link as the single EXTRA_EMAIL
                    // recipient; any query part after the address stays attached to it.
                    String email = url.replace("mailto:", "");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    startActivity(Intent.createChooser(intent, "send"));
                } else {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });

        endTimeText = (TextView) findViewById(R.id.shopping_lucky_detail_goods_endtime);
    }

    public void initBanner() {
        TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("免费抽奖");

        View backBtn = findViewById(R.id.base_banner_back_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The history shortcut is offered only when the screen was not opened with fromHistory
        // set; its tap is handled in onClick's banner case.
        if (!fromHistory) {
            TextView rightButton = (TextView) findViewById(R.id.base_banner_text_right);
            rightButton.setTextSize(16);
            rightButton.setText("活动记录");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * 加载详情
     */
    private void loadDetail() {
        // Serves the first load, retry, pull-to-refresh, broadcast action 0 and the reload after a
        // draw; each call shows the loading view again and rebinds everything from scratch.
        showLoadingView(STATE_LOADING);
        ApiClient.getLuckyDetail(this, contentId, contentTypeId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                detailData = (LuckyDetailData) result;
                // A null result is handled like a failed request, so the user sees the error view,
                // whose retry calls loadDetail again.
                if (detailData == null) {
                    onFailure(-99);
                    return;
                }
                hideLoadingView();

                listView.setListCount(20);
                // Binding errors are caught and logged, so bad data leaves the views filled so far
                // and the screen stays open.
                try {
                    bindDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int error) {
                showErrorView(STATE_ERROR, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindDetail() {
        ImageLoader.displayImage(goodsImage, detailData.pic180, 0);
        goodsTitle.setText(detailData.cname);
        goodsPrice.setText("￥:" + detailData.cprice);

        // An empty cwapurl falls back to curl before the buy listener is built, so the buy flow
        // gets the mobile link when present and the plain link otherwise.
        if (StringUtils.isEmpty(detailData.cwapurl)) {
            detailData.cwapurl = detailData.curl;
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyNavigator.openBuy(activity,
                        detailData.cid, detailData.taobaokeid, detailData.cwapurl, "",
                        detailData.slname, "feed_buy",
                        null);
            }
        });

        if (!StringUtils.isEmpty(detailData.slname)) {
            goodsFrom.setText(detailData.slname + " ");
        }
        goodsCount.setText("共" + detailData.ctnum + "件");
        sendCount.setText(detailData.applynum + "次申请");
        // The description HTML uses the $kongge$ marker for spaces; the replaced text is also
        // written back into detailData.
        detailData.gou.ctdescr = detailData.gou.ctdescr.replace("$kongge$", " ");
        // Relative links and images in the description resolve against this base URL.
        webView.loadDataWithBaseURL("http://cdn.foodsite.example/", detailData.gou.ctdescr, "text/html", "utf-8", null);

        // The label follows login state, but onClick opens the address form only for logged-in
        // users; for guests a tap on the row does nothing.
        if (UserSession.isLoggedIn()) {
            addressText.setText("查看/修改");
        } else {
            addressText.setText("登录/注册");
        }


        if (detailData.lotteryinfo != null) {
            myLuckyNumberCountText.setText("我的幸运号（共" + detailData.lotteryinfo.lotterycount + "个）");
            // toInt with default 0 means a missing or non-numeric count shows the not-joined text.
            if (StringUtils.toInt(detailData.lotteryinfo.lotterycount, 0) > 0) {
                myLuckyNumbersText.setText(detailData.lotteryinfo.lotterynumberlist);
            } else {
                myLuckyNumbersText.setText("您没有参与");
            }
        }
        // A rank of 0, or one that cannot be parsed, means no level requirement, so the level row
        // and its divider are hidden.
        if (StringUtils.toInt(detailData.gou.rank, 0) == 0) {
            levelLayout.setVisibility(View.GONE);
            levelLine.setVisibility(View.GONE);
        } else {
            levelLayout.setVisibility(View.VISIBLE);
            levelLine.setVisibility(View.VISIBLE);
            levelText.setText("Lv." + detailData.gou.rank);
        }
        //活动进行中
        if (detailData.gou != null && detailData.gou.hdstatus != null && detailData.gou.hdstatus.equals("1")) {
            //初始幸运次数
            luckyDrawCount = StringUtils.toInt(detailData.sxluckdraw, 0);
            // drawCount starts at 1 only when at least one chance exists; refreshLuckyNumber then
            // sets the stepper limits from these two counters.
            if (luckyDrawCount > 0) {
                drawCount = 1;
                drawLuckyButton.setSelected(false);
            }
            refreshLuckyNumber();
            bottomLayout.setVisibility(View.VISIBLE);

            drawLuckyLayout.setBackgroundResource(R.drawable.btn_login);
            drawLuckyButton.setText("立即抽奖");
            luckyNumHint.setVisibility(View.GONE);
            // drawState is chosen in order: level first, then chances. Example: rank 3 with user
            // lv 2 gives -1 even with chances left; rank 0 with sxluckdraw 0 gives -2; rank 2, lv
            // 5 and sxluckdraw 4 keep 1. A missing user lv parses as 0, so any positive rank
            // blocks.
            drawState = 1;
            if (StringUtils.toInt(detailData.gou.rank, 0) > 0 && StringUtils.toInt(detailData.gou.rank, 0) > StringUtils.toInt((String) UserSession.getUserValue("lv"), 0)) {
                //等级不够
                drawLuckyLayout.setBackgroundResource(R.drawable.btn_login_999);
                drawLuckyButton.setText("您的等级不足");
                luckyNumHint.setVisibility(View.VISIBLE);
                luckyNumHint.setText("发布菜谱、话题、评论都能提升等级～");
                drawState = -1;
            } else if (luckyDrawCount < 1) {
                //次数不够
                drawLuckyLayout.setBackgroundResource(R.drawable.btn_login_999);
                drawLuckyButton.setText("还有0次抽奖机会");
                luckyNumHint.setVisibility(View.VISIBLE);
                luckyNumHint.setText("连续签到可获得更多幸运草～");
                drawState = -2;
            }
            // endtime is taken as seconds left; a value of 1 or less starts no countdown. Example:
            // 90061 becomes 90,061,000 ms, first shown as 1天 01:01:01.0.
            remainingMillis = Long.valueOf(detailData.endtime);
            if (remainingMillis > 1) {
                remainingMillis *= 1000;
                startCountDown();
            }
        } else {
            //已经结束
            bottomLayout.setVisibility(View.GONE);
            // For an ended event, the stored end-time text is shown unchanged and the draw
            // controls stay hidden.
            if (detailData.gou != null && detailData.gou.ctendtime != null) {
                endTimeText.setText(detailData.gou.ctendtime);
            }
        }
    }

    /**
     * 增加幸运号
     */
    private void drawLucky() {
        // The body is built by hand: id and ctid go in unquoted, so they must be numeric for valid
        // JSON, while the name is escaped by JSONObject.quote. Example: cid 12, ctid 3, two draws
        // and name 面包 give {"id":12,"ctid":3,"luckdraw":2,"zh_name":"面包"}.
        String content = "{\"id\":" + contentId + ",\"ctid\":" + contentTypeId + ",\"luckdraw\":" + drawCount + ",\"zh_name\":" + JSONObject.quote(detailData.cname) + "}";
        showLoadingView(STATE_LOADING);
        ApiClient.submitLuckyDraw(activity, content, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoadingView();
                // After a successful draw the detail is reloaded, which resets the chance count,
                // the stepper and drawState from the new server data.
                loadDetail();
            }

            @Override
            public void onFailure(int error) {
                hideLoadingView();
                UiUtils.showToast(activity, "请求失败，请重试");
            }
        });
    }

    /**
     * Chances available, parsed from sxluckdraw in bindDetail; it is also the upper limit for
     * drawCount.
     */
    private int luckyDrawCount = 0;//幸运号的数量
    /**
     * Chances to spend in the next draw, sent as luckdraw; while chances exist it stays between 1
     * and the smaller of 10 and luckyDrawCount.
     */
    private int drawCount = 0;//申请数量

    /**
     * 刷新界面数量
     */
    private void refreshLuckyNumber() {
        // The range is kept by detaching click listeners, not by clamping: onClick changes
        // drawCount blindly and relies on the end buttons being inert. Example: with 3 chances, at
        // 1 only add works, at 2 both work, at 3 only reduce works; with 15 chances, add stops at
        // 10.
        luckyNumberCountText.setText(String.valueOf(drawCount));

        if (luckyDrawCount == 0) {
            luckyNumberAddButton.setTextColor(0xff999999);
            luckyNumberAddButton.setOnClickListener(null);

            luckyNumberCountText.setTextColor(0xff999999);

            luckyNumberReduceButton.setTextColor(0xff999999);
            luckyNumberReduceButton.setOnClickListener(null);

            // With no chances the draw button is marked selected; bindDetail clears this with
            // setSelected(false) when chances exist.
            drawLuckyButton.setSelected(true);
            return;
        }
        luckyNumberReduceButton.setTextColor(0xff333333);
        luckyNumberReduceButton.setOnClickListener(this);

        luckyNumberAddButton.setTextColor(0xff333333);
        luckyNumberAddButton.setOnClickListener(this);
        if (drawCount < 2) {
            luckyNumberReduceButton.setTextColor(0xff999999);
            luckyNumberReduceButton.setOnClickListener(null);
        }
        if (drawCount >= 10 || drawCount == luckyDrawCount) {
            luckyNumberAddButton.setTextColor(0xff999999);
            luckyNumberAddButton.setOnClickListener(null);
        }

    }


    private Timer countDownTimer;
    private long remainingMillis;
    /**
     * Created on the main thread together with the activity, so its messages run there and may
     * touch views; each message 1 takes one 100 ms tick off remainingMillis.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                remainingMillis -= 100;
                endTimeText.setText(formatRemainingTime());
            }
        }
    };

    private void startCountDown() {
        // Every loadDetail rebinds and calls this again, so the old timer and queued ticks are
        // dropped first; otherwise two timers would each subtract 100 ms and the clock would run
        // at double speed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownHandler.removeMessages(1);
        // The true flag makes the timer thread a daemon; the first tick fires at once, then every
        // 100 ms.
        countDownTimer = new Timer(true);
        countDownTimer.schedule(new TimerTask() {
            public void run() {
                // Each tick runs on the Timer thread and touches neither the counter nor the
                // TextView; countDownHandler takes 100 ms off and redraws on the main thread.
                countDownHandler.sendEmptyMessage(1);
            }
        }, 0, 100);
    }

    private final long MILLIS_PER_SECOND = 1000;
    private final long MILLIS_PER_MINUTE = 1000 * 60;
    private final long MILLIS_PER_HOUR = 1000 * 60 * 60;
    /**
     * One day is 86,400,000, which stays within int range, so the int products here do not
     * overflow before widening to long.
     */
    private final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * Scratch values for formatRemainingTime, overwritten on each tick on the main thread.
     */
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private long remainingMillisPart;

    private String formatRemainingTime() {
        // At 100 ms or less the countdown ends: the timer stops, the draw controls are hidden and
        // the stored end time replaces the clock. Ticks already queued still arrive and return the
        // same text.
        if (remainingMillis <= 100) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            bottomLayout.setVisibility(View.GONE);
            return detailData.gou.ctendtime;
        }
        String time = "";
        days = 0;
        hours = 0;
        minutes = 0;
        remainingMillisPart = remainingMillis;
        // Whole days, hours, minutes and seconds are taken off in turn, and the leftover
        // milliseconds give one tenths digit. Example: 3,723,450 ms gives 01:02:03.4, with no day
        // prefix.
        days = remainingMillisPart / MILLIS_PER_DAY;
        remainingMillisPart -= days * MILLIS_PER_DAY;
        hours = remainingMillisPart / MILLIS_PER_HOUR;
        remainingMillisPart -= hours * MILLIS_PER_HOUR;
        minutes = remainingMillisPart / MILLIS_PER_MINUTE;
        remainingMillisPart -= minutes * MILLIS_PER_MINUTE;
        seconds = remainingMillisPart / MILLIS_PER_SECOND;
        remainingMillisPart -= seconds * MILLIS_PER_SECOND;

        if (days > 0) {
            time = time + days + "天 ";
        }

        time = time + padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds) + "." + remainingMillisPart / 100;
        return time;
    }

    /**
     * Pads to at least two digits; larger values print in full.
     */
    private static String padTwoDigits(long value) {
        return String.format("%02d", value);
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer and queued ticks are stopped first, so no tick reaches the handler once the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownHandler.removeMessages(1);
        // Removes this screen from both broadcast actions registered in onCreate.
        CenterBroadcastReceiver.requireInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(int start, int pageSize) {
        loadDetail();
    }

    @Override
    public void onItemPress(int position) {

    }

    @Override
    public boolean hasMore() {
        // The single padding row is the whole list, so no further pages are reported.
        return false;
    }

    @Override
    public void onLoadMore(int start, int pageSize) {
    }

    @Override
    public void onAction(int action, Intent extra) {
        // Only action 0 triggers a reload; action 4 and any other action do nothing here.
        if (action == 0) {
            loadDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_text_right://活动记录
                Intent intent1 = new Intent(activity, LuckHistoryActivity.class);
                intent1.putExtra("cid", contentId);
                startActivity(intent1);
                break;
            case R.id.shopping_lucky_detail_goods_address_lay:
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(activity, EventUserInfoInput.class);
                    intent.putExtra("from", "UserInformationActivity");
                    startActivity(intent);
                }
                break;
            case R.id.shopping_lucky_detail_goods_buy_lay:
                Intent intent2 = new Intent(activity, ShoppingGoodsDetailsActivity.class);
                intent2.putExtra("id", contentId);
                startActivity(intent2);
                break;
            case R.id.shopping_lucky_detail_goods_drawlucky_lay:
                // A guest's tap opens login instead; a logged-in tap draws only when drawState is
                // 1, so a low level or no chances leave the button inert.
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                if (drawState != 1) {
                    return;
                }
                drawLucky();
                break;
            case R.id.shopping_lucky_detail_goods_luckynum_add:
                // No bounds check here; refreshLuckyNumber detaches these listeners at the limits.
                drawCount++;
                refreshLuckyNumber();
                break;
            case R.id.shopping_lucky_detail_goods_luckynum_reduce:
                drawCount--;
                refreshLuckyNumber();
                break;
            default:
                break;
        }
    }
}
