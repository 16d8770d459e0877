/*
 * Shows one mall item priced in 美粒 and runs the exchange flow for it. onCreate reads the item ids,
 * builds the views and fetches the item together with the user's default address. loadData stores
 * both in shared fields, and bindData fills the image pager, text rows, rule WebView and submit
 * bar from them. Tapping submit must pass login, stock, level and balance checks before a bottom
 * popup shows the address; confirming posts a JSON order through submitExchange, which then
 * reloads the item. Swipe-to-refresh, the error view's retry, a successful child activity and
 * broadcast action 0 all reload through loadData, whose loading flag drops overlapping calls.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.MeilimallDetailInfo;
import com.solvalor.bean.UserInfoBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.ViewPagerEx;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 美粒商城商品详情
 */
public class LuckyMeiliMallDetails extends BaseActivity implements
		CenterBroadcastReceiver.ReceiveListener {

	/**
	 * Holds this activity so the anonymous listeners and callbacks below can pass it as a Context
	 * without qualifying the outer class.
	 */
	private BaseActivity activity;
	/**
	 * Both come from the "cid" and "ctid" extras and are sent unchanged to the detail request and
	 * the exchange order.
	 */
	private String commodityId, commodityTypeId;

	private ScrollView scrollView;
	private SwipeRefreshLayout refreshLayout;
	private ViewPagerEx viewPager;
	private TextView titleText, priceText, messageText, goodsCountText,
			goodsLevelText;
	private View goodsLevelLayout, goodsLevelLine;
	private TextView endTimeText;
	private View endTimeLayout, endTimeLine;
	private TextView submitButton, submitLevelText;
	private View submitLayoutRoot;
	private WebView ruleWebView;

	/**
	 * Both are replaced on every successful load; onClick, showSubmitPopup and submitExchange read
	 * whatever the latest load left here.
	 */
	private MeilimallDetailInfo detailInfo;
	private UserInfoBean userAddress;
	/**
	 * Set while a detail request is in flight; both callbacks clear it, so a later refresh can run
	 * again.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_lucky_meilimall_detail);

		commodityId = getIntent().getStringExtra("cid");
		commodityTypeId = getIntent().getStringExtra("ctid");
		// Both ids are required by the detail request, so the screen closes before any view or
		// listener is set up.
		if (StringUtils.isEmpty(commodityTypeId) || StringUtils.isEmpty(commodityId)) {
			finish();
			return;
		}

		activity = this;

		initViews();

		// Two broadcast actions are registered, but onAction reloads only for action 0.
		CenterBroadcastReceiver.requireInstance().addListener(0, this);
		CenterBroadcastReceiver.requireInstance().addListener(4, this);

		loadData();
		// Refreshes the cached user data, which the level and balance checks in onClick read
		// through UserSession.
		ApiClient.refreshUserInfo(this);
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from both broadcast actions registered in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.lay_lucky_meilimall_detail_scrollview);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lay_lucky_meilimall_detail_swiperefreshlayout);
		refreshLayout.setBackgroundColor(-328966);
		refreshLayout.setColorSchemeColors(-39065);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData();
					}
				});

		titleText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_title);
		priceText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_price);
		messageText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_message);
		goodsCountText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_goods_count);
		goodsLevelText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_goods_lv);
		goodsLevelLayout = findViewById(R.id.lay_lucky_meilimall_detail_goods_lv_lay);
		goodsLevelLine = findViewById(R.id.lay_lucky_meilimall_detail_goods_lv_line);
		endTimeText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_goods_endtime);
		endTimeLayout = findViewById(R.id.lay_lucky_meilimall_detail_goods_endtime_lay);
		endTimeLine = findViewById(R.id.lay_lucky_meilimall_detail_goods_endtime_line);
		submitButton = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_submit);
		submitLevelText = (TextView) findViewById(R.id.lay_lucky_meilimall_detail_submit_lv);
		submitLayoutRoot = findViewById(R.id.lay_lucky_meilimall_detail_submit_lay_root);

		viewPager = (ViewPagerEx) findViewById(R.id.lay_lucky_meilimall_detail_viewpager);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// Only the height is forced; each page image below is requested at imageSize by imageSize
		// and centre-cropped.
		lp.height = imageSize;
		viewPager.setLayoutParams(lp);
		viewPager
				.set_ViewPagerTouchListener(new ViewPagerEx.OnPagerTouchListener() {

					@Override
					public void onPagerTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The down position is kept in a field because the up event arrives in
							// a later call.
							touchDownX = event.getX();
							break;
						case MotionEvent.ACTION_UP:
							// Any rightward movement counts, however small: down at 100 and up at
							// 101 calls onSwipeRight(1), while equal X does nothing.
							if (event.getX() > touchDownX) { // 向右滑动
								onSwipeRight(1);
							}
							break;
						}
					}
				});
		viewPager.setViewPagerExListener(new ViewPagerEx.ItemListener() {
			@Override
			public View createView(Object item) {
				ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageView v = new ImageView(activity);
				v.setLayoutParams(lp);
				v.setBackgroundColor(-855310);
				// Pager items are image URL strings; the cast fails for any other item type.
				GlideHelper.loadImageCropped(activity, (String) item, v,
						imageSize, imageSize,
						GlideHelper.CropType.centerCrop);
				return v;
			}

			@Override
			public void onItemSelected(int index, Object item) {
			}

			@Override
			public void onItemClick(int index, Object item) {
			}
		});

		ruleWebView = (WebView) findViewById(R.id.lay_lucky_meilimall_detail_rule);
		ruleWebView.getSettings().setJavaScriptEnabled(true);
		String ua = ruleWebView.getSettings().getUserAgentString();
		// Appends the app version name to the default user agent so the rule pages can tell
		// requests come from this app.
		ruleWebView.getSettings().setUserAgentString(
				ua + "/MSC_Android_" + UserSession.getVersionName());
		ruleWebView.setWebViewClient(new WebViewClient() {// 重写WebViewClient，url是加载的地址
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning true from each branch stops the WebView from loading the URL
						// itself; app-scheme links defer to WebActivity.handleAppScheme and return
						// its answer.
						if (url.contains("beautifulfoods://com.solvalor.com/open")) {
							return WebActivity.handleAppScheme(activity, url);
						} else if (url.startsWith("tel:")) {
							// ACTION_DIAL only opens the dialer with the number filled in; it does
							// not place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(url));
							startActivity(intent);
							return true;
						} else if (url.startsWith("mailto:")) {
							// Strips the scheme so that what remains is used as the recipient
							// address.
							url = url.replace("mailto:", "");
							Intent intent = new Intent("android.intent.action.SEND");
							intent.setType("message/rfc822");// 设置邮件格式
							intent.putExtra("android.intent.extra.EMAIL",
									new String[] { url }); // 接收人
							startActivity(Intent.createChooser(intent, "send"));
							return true;
						} else {
							// Any other link opens in a separate WebActivity, so the embedded rule
							// view keeps showing the item description.
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
							return true;
						}
					}
				});
	}

	private void bindData() {
		// The image list auto-pages every 3 * 1000 ms, i.e. every three seconds.
		viewPager.loadData(detailInfo.csalvepic, 3 * 1000, true);
		titleText.setText(detailInfo.cname);
		priceText.setText(detailInfo.gold + "美粒");
		messageText.setText(detailInfo.recommend);
		goodsCountText.setText(detailInfo.ctnumber + "件");

		// A missing rank or rank "0" means no level requirement, so the level row and its divider
		// are hidden.
		if (detailInfo.rank != null && !detailInfo.rank.equals("0")) {
			goodsLevelLayout.setVisibility(View.VISIBLE);
			goodsLevelLine.setVisibility(View.VISIBLE);
			goodsLevelText.setText("Lv." + detailInfo.rank);
		} else {
			goodsLevelLayout.setVisibility(View.GONE);
			goodsLevelLine.setVisibility(View.GONE);
		}

		// An empty or "0" end time hides the end-date row; any other value goes to Long.parseLong,
		// so it must be all digits.
		if (StringUtils.isEmpty(detailInfo.ctendtime)
				|| detailInfo.ctendtime.equals("0")) {
			endTimeLayout.setVisibility(View.GONE);
			endTimeLine.setVisibility(View.GONE);
		} else {
			endTimeLayout.setVisibility(View.VISIBLE);
			endTimeLine.setVisibility(View.VISIBLE);
			endTimeText.setText(UiUtils.formatDate(
					Long.parseLong(detailInfo.ctendtime), "yyyy年MM月dd日"));
		}

		// The description arrives with "$kongge$" in place of spaces and is restored before
		// loading; the base URL lets relative links and resources in it resolve.
		ruleWebView.loadDataWithBaseURL("http://static.valdadex.com/",
				detailInfo.ctdescr.replace("$kongge$", " "), "text/html",
				"utf-8", null);

		// The end time is taken as seconds and scaled to milliseconds; an empty or unparsable
		// value gives 0, which hides the submit bar just as an ended exchange does.
		long end = StringUtils.toLong(detailInfo.ctendtime, 0L) * 1000L;
		if (end <= System.currentTimeMillis()) {
			// 限时兑换已经结束
			submitLayoutRoot.setVisibility(View.GONE);
		} else {
			submitLayoutRoot.setVisibility(View.VISIBLE);
			submitButton.setText("立即兑换");
			submitLevelText.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		// Swipe refresh, retry, broadcasts and activity results can all arrive together; this
		// check keeps only one request running.
		if (loading) {
			return;
		}
		loading = true;
		showLoading(STATE_LOADING);
		ApiClient.getGoldMallDetail(activity, commodityTypeId, commodityId,
				new ResultCallback() {
					@Override
					public void onSuccess(Object msg) {
						HashMap<String, Object> result = (HashMap<String, Object>) msg;
						detailInfo = (MeilimallDetailInfo) result
								.get("commodity_getGoldMallDetail");
						userAddress = (UserInfoBean) result
								.get("spaceuser_getDefaultAddress");
						// A missing address is replaced with an empty bean, so later code can read
						// its fields without checking for null.
						if (userAddress == null) {
							userAddress = new UserInfoBean();
						}
						userAddress.fix();
						// A response without the item is handled exactly like a request failure,
						// with code -99, so the error view with retry appears.
						if (detailInfo == null) {
							onFailure(-99);
						} else {
							loading = false;
							hideLoading();
							refreshLayout.setRefreshing(false);
							bindData();
						}
					}

					@Override
					public void onFailure(int state) {
						loading = false;
						refreshLayout.setRefreshing(false);
						// Retrying calls loadData again, which is possible because loading was
						// cleared just above.
						showErrorView(STATE_ERROR, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								loadData();
							}
						});
					}
				});
	}

	protected boolean setupBanner() {
		View left = findViewById(R.id.base_banner_back_left);
		left.setVisibility(View.VISIBLE);
		// Clicks on the back arrow go to this activity's onClick, whose first case finishes the
		// screen.
		left.setOnClickListener(this);

		TextView textTitle = (TextView) findViewById(R.id.base_banner_text_title);
		textTitle.setText("美粒商城");
		textTitle.setVisibility(View.VISIBLE);

		return true;
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_banner_back_left: {
			finish();
			break;
		}
		// Checks run in order, each ending the click: login, loaded item, stock, level, balance;
		// only when all pass does the confirm popup open.
		case R.id.lay_lucky_meilimall_detail_submit_lay: {
			if (!UserSession.isLogin()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			if(detailInfo == null)
				return;
			// A missing or unparsable stock count defaults to 0 and is treated as sold out.
			if(StringUtils.toInt(detailInfo.ctnumber, 0) == 0) {
				UiUtils.showToast(activity, "已兑换完，奖品会定期补货，敬请关注");
				return;
			}
			// The item's rank and the user's "lv" both default to 0, so an item without a rank
			// never blocks on level.
			if(StringUtils.toInt(detailInfo.rank, 0) > StringUtils.toInt((String)UserSession.getValue("lv"), 0)) {
				DialogUtils.showDialog(activity, "您的等级不足！",
						"您可以通过每日签到、贡献优质菜谱、发布话题提升等级。",
						"知道了", "", null, null);
				return;
			}
			// The price defaults to 1 while the balance defaults to 0: a price of "abc" becomes 1
			// > 0, which reports too few 美粒 instead of allowing a free exchange.
			if(StringUtils.toInt(detailInfo.gold, 1) > StringUtils.toInt((String)UserSession.getValue("gold"), 0)) {
				DialogUtils.showDialog(activity, "您的美粒不足！",
						"您可以通过完成任务、发布优质菜谱、参加活动获得美粒。",
						"去赚美粒", "知道了", new DialogUtils.DialogClickListener() {
							@Override
							public void onClick() {
								startActivity(new Intent(activity, DutyMyList.class));
							}
						}, null);
				return;
			}
			showSubmitPopup();
			break;
		}
		// The popup is closed first; whatever the edit screen saves is picked up when
		// onActivityResult reloads with RESULT_OK.
		case R.id.pop_meilimall_submit_name_lay: { // 修改用户信息
			dismissPopup();
			Intent intent = new Intent(activity, EventUserInfoInput.class);
			intent.putExtra("from", "UserInformationActivity");
			startActivityForResult(intent, 1001);
			break;
		}
		case R.id.pop_meilimall_submit_ok: {
			dismissPopup();
			// The order is submitted only when is_invalid() returns true, the same test
			// showSubmitPopup uses to decide whether to show the address.
			if(userAddress == null || !userAddress.is_invalid()) {
				UiUtils.showToast(activity, "请填写收货信息");
				return;
			}
			submitExchange();
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child activity that returns RESULT_OK reloads the
		// item and the address.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	public void onAction(int action, Intent intent) {
		if (action == 0) {
			loadData();
		}
	}

	/**
	 * Written on ACTION_DOWN and read on ACTION_UP by the pager touch listener.
	 */
	private float touchDownX;

	// 将值转为带转义的JSON字符串，null 保持为 "null"
	private static String quote(Object value) {
		// Example: a value a"b becomes "a\"b", quotes included, so every field below arrives as a
		// JSON string.
		return JSONObject.quote(String.valueOf(value));
	}

	private void submitExchange() {
		// The JSON is built by hand from quoted values; type is fixed at "3", and gold is sent as
		// a string like every other field.
		String data = "{\"uid\":" + quote(UserSession.getUid()) + ","
				+ "\"username\":" + quote(UserSession.getUserName()) + ","
				+ "\"cid\":" + quote(commodityId) + ","
				+ "\"ctid\":" + quote(commodityTypeId) + ","
				+ "\"cname\":" + quote(detailInfo.cname) + ","
				+ "\"type\":\"3\","
				+ "\"gold\":" + quote(detailInfo.gold) + ","
				+ "\"realname\":" + quote(userAddress.realname) + ","
				+ "\"tel\":" + quote(userAddress.tel) + ","
				+ "\"province\":" + quote(userAddress.province) + ","
				+ "\"city\":" + quote(userAddress.city) + ","
				+ "\"district\":" + quote(userAddress.district) + ","
				+ "\"address\":" + quote(userAddress.address) + "}";
		ApiClient.exchangeGoldMall(activity, data, new ResultCallback() {
			@Override
			public void onSuccess(Object msg) {
				String result = (String) msg;
				// Only "1" counts as success; any other reply string is reported as sold out.
				if (result.equals("1")) {
					UiUtils.showToast(activity, "兑换成功！");
				} else {
					UiUtils.showToast(activity, "商品已兑完！");
				}
				// Both outcomes reload the item and refresh the user data, so the stock and the
				// user's 美粒 balance shown are up to date.
				loadData();
				ApiClient.refreshUserInfo(activity);
			}

			@Override
			public void onFailure(int state) {
				// On failure nothing is reloaded; the user can tap submit again.
				UiUtils.showToast(activity, "兑换失败，请稍后重试");
			}
		});
	}

	/**
	 * The popup view and its text fields are inflated once and reused; only the PopupWindow is
	 * rebuilt on each show.
	 */
	private View popupView;
	private PopupWindow popupWindow;

	private TextView popupNameText, popupPhoneText, popupAddressText,
			popupMeiliText, popupOkButton;

	private void showSubmitPopup() {
		// Closes any earlier window first, so at most one popup is showing.
		dismissPopup();
		if (popupView == null) {
			popupView = getLayoutInflater().inflate(
					R.layout.pop_meilimall_submit, null);

			popupNameText = (TextView) popupView
					.findViewById(R.id.pop_meilimall_submit_name);
			popupPhoneText = (TextView) popupView
					.findViewById(R.id.pop_meilimall_submit_phone);
			popupAddressText = (TextView) popupView
					.findViewById(R.id.pop_meilimall_submit_address);
			popupMeiliText = (TextView) popupView
					.findViewById(R.id.pop_meilimall_submit_meili_num);
			popupOkButton = (TextView) popupView
					.findViewById(R.id.pop_meilimall_submit_ok);

			popupView.findViewById(R.id.pop_meilimall_submit_name_lay)
					.setOnClickListener(this);
			popupOkButton.setOnClickListener(this);
		}

		// Fields are refilled on every show because the item and the address may have changed
		// since the view was inflated.
		popupMeiliText.setText(detailInfo.gold);
		if (userAddress != null && userAddress.is_invalid()) {
			popupNameText.setVisibility(View.VISIBLE);
			popupAddressText.setVisibility(View.VISIBLE);

			popupNameText.setText(userAddress.realname);
			popupPhoneText.setText(userAddress.tel);
			// A district that is empty or the literal "null" is left out, and the district runs
			// straight into the street: province A, city B, district D, address C gives "A B DC".
			popupAddressText.setText(userAddress.province
					+ " "
					+ userAddress.city
					+ " "
					+ (StringUtils.isEmpty(userAddress.district)
							|| userAddress.district.equals("null") ? ""
							: userAddress.district) + userAddress.address);
		} else {
			popupNameText.setVisibility(View.GONE);
			popupAddressText.setVisibility(View.GONE);

			// With no usable address, the name and address rows are hidden and the phone row shows
			// a placeholder.
			popupPhoneText.setText("未填写");
		}

		// The window is created focusable over a transparent background, and outside touches are
		// enabled, so tapping outside it dismisses it.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimationPop);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(getRootLayout(), Gravity.BOTTOM, 0,
				0);
		maskView.setVisibility(View.VISIBLE);

		// The mask shown above is hidden again through this listener on every dismissal, whether
		// by a button or by an outside tap.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The reference is cleared so that showSubmitPopup always builds a new window.
			popupWindow = null;
		}
	}
}
