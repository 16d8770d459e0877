/*
 * Shows one free-trial item's details. onCreate checks the environment and the cid/ctid extras,
 * then builds a one-row refresh list whose header holds the goods views, a WebView for the HTML
 * description and a bottom apply bar. loadDetail fetches the data through ApiClient, and
 * bindDetail fills the views; the look of the bar depends on login, hdstatus and istrial. A daemon
 * Timer posts message 1 every 100 ms to the main-thread handler, which lowers endTimeMillis and
 * redraws the countdown until getCountdownText stops it. The detail reloads on pull-to-refresh, on
 * broadcast type 0 and when the submit screen returns RESULT_OK for request 1010.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalor.image.ImageLoader;
import com.solvalor.bean.LuckyDetailData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ActivityGuard;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.RefreshListView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 精选免费试用详情界面
 */
public class LuckyTestDetailsActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.RefreshListener {
	/**
	 * Assigned only after the guard and extra checks pass; the anonymous listeners, the adapter
	 * and the WebView client use it as their Context.
	 */
	private Activity activity;
	private RefreshListView listView;
	private View bottomLayout;
	private TextView submitButton;
	private TextView submitLvView;
	// 从历史界面进入
	private boolean fromHistory = false;
	private ImageView goodsImage;
	private TextView goodsTitle;
	private TextView goodsFrom;
	private TextView goodsPrice;
	private TextView goodsLv;
	private TextView goodsAddress;
	private View goodsLvLine;
	private View goodsLvLay;
	private View buyButton;
	private TextView goodsCount;
	private TextView goodsSendCount;
	private TextView endTimeView;
	private WebView webView;
	/**
	 * cid and ctid are both required; onCreate finishes before any layout is set if either is
	 * empty.
	 */
	private String cid;
	private String ctid;
	/**
	 * Stays null until the first successful load, so onFailure uses it to tell a first load from a
	 * refresh.
	 */
	private LuckyDetailData detailData;
	private Timer timer;
	// 倒计时刷新
	private Handler handler = new Handler() {
		// Each message 1 removes one 100 ms tick, so the countdown advances by messages received
		// and not by reading a clock.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				endTimeMillis -= 100;
				endTimeView.setText(getCountdownText());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 运行环境检查
		if (ActivityGuard.isBlocked(this, new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		})) {
			// Returning here skips setContentView, so no views, listeners or loads are set up; the
			// dismiss listener finishes the activity.
			return;
		}

		// 读取输入
		cid = getIntent().getStringExtra("cid");
		ctid = getIntent().getStringExtra("ctid");
		fromHistory = getIntent().getBooleanExtra("fromHistory", false);
		if (StringUtils.isEmpty(cid) || StringUtils.isEmpty(ctid)) {
			finish();
			return;
		}
		
		// 准备界面
		setContentView(com.jallafen.tianxiameishi.android.R.layout.lay_lucky_test_detail);
		// Set after the early returns, so nothing that reads it runs on a finished instance.
		activity = this;
		
		initViews();
		
		// 数据通知
		CenterBroadcastReceiver.requireInstance().addListener(0, this);
		// Registers for types 0 and 4, but onAction reloads only on type 0.
		CenterBroadcastReceiver.requireInstance().addListener(4, this);

		// 装载
		loadDetail();
		ApiClient.loadUserInfo(this);
	}

	private void initViews() {
		// 列表
		listView = (RefreshListView) findViewById(com.jallafen.tianxiameishi.android.R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		View headView = getLayoutInflater().inflate(com.jallafen.tianxiameishi.android.R.layout.head_lucky_test_detail, null);
		listView.addHeaderView(headView);
		// The adapter reports exactly one blank row, so the list always has a body under the
		// header for refresh and page-result display.
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView emptyView = new TextView(activity);
				emptyView.setText(" ");
				return emptyView;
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

		// 按钮
		bottomLayout = findViewById(com.jallafen.tianxiameishi.android.R.id.lay_lucky_test_detail_bottom_lay);
		submitButton = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lay_lucky_test_detail_submit);
		submitLvView = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lay_lucky_test_detail_submit_lv);

		// 头部1
		goodsImage = (ImageView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_img);
		goodsTitle = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_title);
		goodsFrom = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_from);
		goodsPrice = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_price);
		buyButton = findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_buy);

		// 头部2
		goodsCount = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_count);
		goodsLv = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_lv);
		goodsAddress = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_address);
		// The address row sends its clicks to this activity's onClick, which picks the login or
		// the user-info screen.
		findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_address_lay).setOnClickListener(this);
		goodsLvLine = findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_lv_line);
		goodsLvLay = findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_lv_lay);

		// 头部3
		goodsSendCount = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_send_count);
		endTimeView = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_endtime);

		// web
		webView = (WebView) findViewById(com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_webview);
		setupWebView(webView);
	}

	/**
	 * Enables JavaScript and appends "/MSC_Android_" plus the app version to the WebView's
	 * existing user agent.
	 */
	private void setupWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String userAgent = webView.getSettings().getUserAgentString();

		// User Agent处理
		userAgent += ("/MSC_Android_" + UserSession.getAppVersion());
		webView.getSettings().setUserAgentString(userAgent);
		webView.setWebViewClient(new WebViewClient() {
			// Every branch returns true, so the WebView never navigates itself; each link is
			// handed to the app, the dialer, a mail chooser or a new WebActivity.
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// 特殊URL = APP跳转
				if (url.startsWith("beautifulfoods:")) {
					WebActivity.handleAppScheme(LuckyTestDetailsActivity.this.activity, url);
					return true;
				}
				
				// 电话
				if (url.startsWith("tel:")) {
					Intent playIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(playIntent);
				}
				// 发邮件跳转
				else if (url.startsWith("mailto:")) {
					// Only the "mailto:" prefix is removed; anything after the address, such as a
					// query part, stays in the recipient string.
					String email = url.replace("mailto:", "");
					Intent data = new Intent(Intent.ACTION_SEND);
					data.setType("message/rfc822");
					data.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
					startActivity(Intent.createChooser(data, "send"));
				}

				// 普通URL
				else {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});
	}

	/**
	 * Shows the loading state, then either binds the result or reports failure through the list's
	 * page result.
	 */
	private void loadDetail() {
		showLoading(STATE_LOADING);
		ApiClient.getLuckyTestDetail(this, cid, ctid, new ResultCallback() {
			
			@Override
			public void onSuccess(Object resultObj) {
				// 得到数据
				hideLoading();
				
				final LuckyDetailData luckyDetailData = (LuckyDetailData) resultObj;
				detailData = luckyDetailData;
				if (detailData == null) {
					// A null result is routed to onFailure with -99; since detailData is null by
					// then, the list shows the first-load failure text.
					onFailure(-99);
					return;
				}
								
				// 页面
				try {
					// Binding errors, such as a non-numeric endtime in Long.valueOf, are caught
					// here so setPageResult below still runs.
					bindDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
				listView.setPageResult(1, " ");
			}
			
			@Override
			public void onFailure(int code) {
				hideLoading();
				
				// 第一次数据,加载失败
				if (detailData == null) {
					// The first load failed, so the failure text becomes the list's page result.
					listView.setPageResult(1, "加载失败");
				}
				
				// 下拉刷新
				else {
					// Earlier data stays on screen; only the refresh is marked as failed.
					listView.loadFailed();
				}
			}
		});
	}

	/**
	 * Fills every view from detailData and, when endtime is above 1, starts the countdown; it must
	 * run on the main thread because it touches views.
	 */
	private void bindDetail() {
		ImageLoader.load(goodsImage, detailData.pic180);
		goodsTitle.setText(detailData.cname);
		goodsPrice.setText("￥:" + detailData.cprice);
		
		// 无手机链接时使用普通链接
		if(StringUtils.isEmpty(detailData.cwapurl)){
			// The fallback is written into detailData itself, so the buy click listener below
			// reads the chosen URL.
			detailData.cwapurl = detailData.curl;
		}
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyNavigator.openBuyPage(activity, detailData.cid, detailData.taobaokeid, detailData.cwapurl, "", detailData.slname, "feed_buy", null);
			}
		});

		if (!StringUtils.isEmpty(detailData.slname)) {
			goodsFrom.setText(detailData.slname + " ");
		}
		
		goodsCount.setText("共" + detailData.ctnum + "件");
		goodsSendCount.setText(detailData.applynum + "人申请");
		
		// A missing or non-numeric rank becomes 0 through toInt and hides the level row; a rank of
		// "3" shows "Lv.3".
		if (detailData.shiyong == null || StringUtils.toInt(detailData.shiyong.rank, 0) == 0) {
			goodsLvLay.setVisibility(View.GONE);
			goodsLvLine.setVisibility(View.GONE);
		} else {
			goodsLvLay.setVisibility(View.VISIBLE);
			goodsLvLine.setVisibility(View.VISIBLE);
			goodsLv.setText("Lv." + detailData.shiyong.rank);
		}

		if (detailData.shiyong != null && detailData.shiyong.ctdescr != null) {
			// Turns each "$kongge$" placeholder back into a space before the HTML is loaded.
			detailData.shiyong.ctdescr = detailData.shiyong.ctdescr.replace("$kongge$", " ");
			webView.loadDataWithBaseURL("http://static.valdadex.com/", detailData.shiyong.ctdescr, "text/html", "utf-8", null);
		}

		bottomLayout.setVisibility(View.VISIBLE);
		// Logged in with hdstatus "1": istrial "1" shows the applied state with an edit hint,
		// otherwise the apply button. Another status shows ctendtime and hides the bar. Logged out
		// always shows the apply button.
		if (UserSession.isLoggedIn()) {
			goodsAddress.setText("查看/修改");
			if (detailData.shiyong != null && detailData.shiyong.hdstatus != null && detailData.shiyong.hdstatus.equals("1")) {
				if (!StringUtils.isEmpty(detailData.shiyong.istrial) && detailData.shiyong.istrial.equals("1")) {
					bottomLayout.setBackgroundResource(com.jallafen.tianxiameishi.android.R.drawable.btn_border_bbb_raduis);
					submitButton.setText("已申请");
					submitLvView.setVisibility(View.VISIBLE);
					submitLvView.setText("修改申请信息");
				} else {
					bottomLayout.setBackgroundResource(com.jallafen.tianxiameishi.android.R.drawable.btn_login);
					submitButton.setText("立即申请");
					submitLvView.setVisibility(View.GONE);
				}

			} else {
				if (detailData.shiyong != null && detailData.shiyong.ctendtime != null) {
					endTimeView.setText(detailData.shiyong.ctendtime);
				}
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			goodsAddress.setText("登录/注册");
			bottomLayout.setBackgroundResource(com.jallafen.tianxiameishi.android.R.drawable.btn_login);
			submitButton.setText("立即申请");
			submitLvView.setVisibility(View.GONE);
		}
		
		// 倒计时
		endTimeMillis = Long.valueOf(detailData.endtime);
		// endtime is in seconds; values of 0 or 1 skip the countdown. For example 90061 becomes
		// 90,061,000 ms.
		if (endTimeMillis > 1) {
			endTimeMillis *= 1000;// 转换毫秒
			startCountdown();
		}
	}

	/** 毫秒 */
	private long endTimeMillis;

	/**
	 * Cancels any earlier timer and queued ticks first; otherwise a reload would leave two timers
	 * posting, and the time would drop twice as fast.
	 */
	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(1);

		// A daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs every 100 ms on the timer thread, so neither the view nor the remaining time
				// is touched here. The handler posts message 1 back to the main thread, and the main
				// thread counts down and redraws the text.
				handler.sendEmptyMessage(1);
			}
		}, 0, 100);

	}

	/**
	 * Per-unit sizes in milliseconds used to split endTimeMillis into days, hours, minutes and
	 * seconds.
	 */
	private final long SECOND_MS = 1000, MINUTE_MS = 60 * SECOND_MS, HOUR_MS = 60 * MINUTE_MS, DAY_MS = 24 * HOUR_MS;
	/**
	 * Scratch fields overwritten on every call to getCountdownText.
	 */
	private long days, hours, minutes, seconds, remainMillis;

	/**
	 * Splits the remaining time by repeated division and subtraction. For example 90,061,000 ms
	 * gives 1 day, 1 hour, 1 minute, 1 second and 0 ms left, shown as "1天 01:01:01.0".
	 */
	private String getCountdownText() {
		// At 100 ms or less, the timer is stopped, the purchase bar is hidden and the end-time
		// text is returned instead of a countdown.
		if (endTimeMillis <= 100) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// 隐藏购买栏
			findViewById(com.jallafen.tianxiameishi.android.R.id.shopping_lucky_detail_goods_bottom_lay).setVisibility(View.GONE);

			// Returns null when no shiyong data exists, which leaves the text view empty.
			return detailData.shiyong == null ? null : detailData.shiyong.ctendtime;
		}

		days = hours = minutes = 0;
		remainMillis = endTimeMillis;
		days = remainMillis / DAY_MS;
		remainMillis -= (days * DAY_MS);
		hours = remainMillis / HOUR_MS;
		remainMillis -= (hours * HOUR_MS);
		minutes = remainMillis / MINUTE_MS;
		remainMillis -= (minutes * MINUTE_MS);
		seconds = remainMillis / SECOND_MS;
		remainMillis -= (seconds * SECOND_MS);

		// 拼接输出
		StringBuilder dateBuilder = new StringBuilder();
		if (days > 0) {
			dateBuilder.append(days + "天 ");
		}
		// The last part is tenths of a second, from 0 to 9, matching the 100 ms tick.
		dateBuilder.append(formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds) + "." + remainMillis / 100);
		return dateBuilder.toString();
	}

	/**
	 * Zero-pads to at least two digits, so 5 becomes "05"; larger values keep all their digits.
	 */
	private static String formatTwoDigits(long dight) {
		return String.format("%02d", Long.valueOf(dight));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1010 is the request code used when opening LuckyTestSubmitActivity, so a successful
		// submit or edit reloads the status.
		if (resultCode == RESULT_OK && requestCode == 1010) {
			loadDetail();
		}
	}

	/**
	 * Stops the timer and drops queued ticks so no countdown update reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Sets the title and a back button; the history button is added only when the screen was not
	 * opened from the history list.
	 */
	protected boolean setupBanner() {
		TextView bannerTitle = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.base_banner_text_title);
		bannerTitle.setVisibility(View.VISIBLE);
		bannerTitle.setText("免费试用");

		View bannerBackView = findViewById(com.jallafen.tianxiameishi.android.R.id.base_banner_back_left);
		bannerBackView.setVisibility(View.VISIBLE);
		bannerBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 历史
		
		if (!fromHistory) {
			TextView rightTextBtn = (TextView) findViewById(com.jallafen.tianxiameishi.android.R.id.base_banner_text_right);
			rightTextBtn.setTextSize(16);
			rightTextBtn.setText("活动记录");
			rightTextBtn.setVisibility(View.VISIBLE);
			rightTextBtn.setOnClickListener(this);
		}
		
		return true;
	}

	public void onBackRequested() {
		finish();
	}

	/**
	 * Dispatches by view id to the history, apply, address and goods-detail actions.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.jallafen.tianxiameishi.android.R.id.base_banner_text_right) {
			// 活动记录
			Intent intent = new Intent(activity, LuckHistoryActivity.class);
			intent.putExtra("cid", cid);
			startActivity(intent);
		}
		// 申请按钮，未登录时进入登录界面
		else if (id == com.jallafen.tianxiameishi.android.R.id.lay_lucky_test_detail_bottom_lay) {
			// Logged-out users are sent to login before any status check.
			if (!UserSession.isLoggedIn()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			// Applying goes on only when hdstatus is "1"; any other state makes the click do
			// nothing.
			if (detailData != null && detailData.shiyong != null && detailData.shiyong.hdstatus != null && detailData.shiyong.hdstatus.equals("1")) {
			} else {
				return;
			}
			// A non-zero rank is compared with the session value "lv", which counts as 0 if
			// missing; rank 3 against lv 2 shows the dialog and stops.
			if (StringUtils.toInt(detailData.shiyong.rank, 0) != 0) {
				if (StringUtils.toInt(detailData.shiyong.rank, 0) > StringUtils.toInt((String) UserSession.getValue("lv"), 0)) {
					DialogUtils.showDialog(activity, "您的等级不足！", "您可以通过每日签到、贡献优质菜谱、发布话题提升等级。", "知道了", "", null, null);
					return;
				}
			}
			Intent intent = new Intent();
			intent.setClass(activity, LuckyTestSubmitActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("ctid", ctid);
			// istrial "1" means an application already exists, so the submit screen is opened in
			// edit mode.
			if(detailData.shiyong.istrial!=null && detailData.shiyong.istrial.equals("1")){
				intent.putExtra("isedit", "1");
			}
			startActivityForResult(intent, 1010);
		}
		//更改收货地址
		else if(id == com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_address_lay){
			if (UserSession.isLoggedIn()) {
				Intent intent = new Intent(activity, EventUserInfoInput.class);
				intent.putExtra("from", "UserInformationActivity");
				startActivity(intent);
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}
		//购买商品
		else if(id == com.jallafen.tianxiameishi.android.R.id.lucky_test_detail_goods_buy_lay){
			// Opens the goods detail with this trial's cid as its id.
			Intent i = new Intent(activity, ShoppingGoodsDetailsActivity.class);
			i.putExtra("id", cid);
			startActivity(i);
		}
	}

	@Override
	public void onAction(int type, Intent data) {
		// 刷新
		if (type == 0) {
			loadDetail();
		}
	}

	@Override
	public void onItemPress(int position) {

	}

	@Override
	public void onRefresh(int nowPage, int Direction) {
		loadDetail();
	}

	@Override
	public void onLoadMore(int nowPage, int Direction) {

	}

	@Override
	public boolean hasMore() {
		return false;
	}

}
