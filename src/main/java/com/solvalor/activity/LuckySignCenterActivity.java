/*
 * Hosts a three-page swipe screen: page 0 is a pull-to-refresh list whose single header holds the
 * sign-in card, task icons, mall row, lottery section and test section; page 1 is the paged
 * bean-exchange list; page 2 is the signed-in user's order list. onCreate builds the pager shell
 * first and then the three pages in that order, so each page's index in pageViews equals its tab
 * index. selectTab loads each page the first time it is shown, guarded by tabLoaded, and broadcast
 * actions 0 and 16 trigger reloads. Network callbacks write their results back into the view
 * fields captured during initialisation.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CloverListAdapter;
import com.solvalor.adapter.CommodityListAdapter;
import com.solvalor.adapter.EventLotteryAdapter;
import com.solvalor.bean.ButyItemData;
import com.solvalor.bean.EventLotteryIng;
import com.solvalor.bean.OrderListBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.HorizontalScrollEx;
import com.solvalor.widget.ParentViewpagerEx;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own broadcast listener, registered in onCreate and removed in onDestroy, and as page
 * 0's pull-to-refresh listener, where only onRefresh does any work.
 */
public class LuckySignCenterActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener{

	/**
	 * Starting page requested by the launching intent; 3 is folded into 1, and anything outside
	 * 0..2 falls back to 0 in initViews.
	 */
	private int pagerIndex = 0;													//当前选中的tab
	/**
	 * Set when the horizontal mall row is touched; onBackAction reads and clears it so that
	 * touching that row does not close the screen.
	 */
	private boolean scrolledFlag = false;
	
	private ViewPager viewPager;												//主体滑动列表
	/**
	 * Parent container linked to the inner pager; its page-on-touch-down value drives
	 * onBackAction.
	 */
	private ParentViewpagerEx rootView;
	private TextView luckyTab, meiliTab,orderTab;								//顶部 -- 好运签到、商城、订单
	private View orderIcon;
	
	/**
	 * Page views in tab order 0, 1, 2, filled by the three init methods and reused by the adapter
	 * rather than recreated.
	 */
	private ArrayList<View> pageViews;											//主体滑动列表 -- 选项卡内容数组
	private LuckyPagerAdapter pagerAdapter;										//主体滑动列表 -- 适配器
	/**
	 * True means the tab has not been loaded yet; selectTab clears a flag just before that tab's
	 * first load, and onAction reloads orders only once tab 2 has been loaded.
	 */
	private boolean[] tabLoaded = {true, true, true};
	/**
	 * Tab shown before the current selectTab call, used to hide that page's scroll-to-top control;
	 * it stays -1 until the first call.
	 */
	private int currentTab = -1;
	
	/**
	 * Alias of this activity, used as the Context inside anonymous callbacks.
	 */
	private BaseActivity activity;												//访问基类信息
	
	/**
	 * headerListView is page 0 itself; luckyListView is a non-scrolling list nested inside its
	 * header.
	 */
	private RefreshListView luckyListView,headerListView;
	private View luckyLayout;
	
	private LinearLayout meiliMallLayout;
	private HorizontalScrollEx meiliMallScroll;
	
	private RefreshListView testListView;
	private LinearLayout testLayout;
	
    private TextView luckySignButton, signedText;
	private TextView cloverCountText;
	private TextView cloverNumText, miliText, levelText, usernameText;					//四叶草美粒个数，用户名称，用户等级
	private UserAvatarView avatarView;													//用户头像扩展组件
	private View loginLayout;
	private View cloverLayout;
	private View dutyLayout;
	private LinearLayout dutyIconList;
	
	private RefreshListView cloverListView;
	private CloverListAdapter cloverAdapter;
	private TextView cloverMsgText;
	
	/**
	 * Backing data for OrderAdapter; created on demand by loadOrderList or getCount, so it can be
	 * null before either runs.
	 */
	private ArrayList<OrderListBean> orderList;
	private RefreshListView orderListView;
	private OrderAdapter orderAdapter;
	
	private View orderLayout;
	private TextView orderCountText;
	
	/**************************** 顶层界面事件处理 ****************************/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		pagerIndex = getIntent().getIntExtra("pagerIndex", 0);				//获取index
		if (pagerIndex == 3) pagerIndex = 1;								//index=3 按 index=1 处理
		// initPager must run first: it sets the content view and creates pageViews and
		// pagerAdapter, which initViews and the page builders depend on.
		initPager();														//初始化-每个选项卡内容
		initViews();
		// 广播
		CenterBroadcastReceiver.requireInstance().addListener(0, this);
		// Action 0 (registered just above) triggers a full reload in onAction, while action 16
		// refreshes only the order data.
		CenterBroadcastReceiver.requireInstance().addListener(16, this);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the two addListener calls in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("pagerIndex", 0);
		if (index == 3) index = 1;											//index=3 按 index=1 处理
		// Uses the same index mapping as onCreate; a different page goes through onPageSelected
		// and so through selectTab, which loads it on first view.
		if (viewPager.getCurrentItem() == index) return;
		viewPager.setCurrentItem(index);
	}
	
	//初始化所有界面
	private void initViews() {
		initLuckyHeader();																//选项卡页面1 （好运签到界面）
		initCloverHeader();																//选项卡页面2 （美粒兑换界面）
		initOrderList();																//选项卡页面3 （订单列表）	
		// Tells the pager that the three pages now exist in pageViews.
		pagerAdapter.notifyDataSetChanged();
		if (pagerIndex < 0 || pagerIndex > 2) pagerIndex = 0;
		viewPager.setCurrentItem(pagerIndex);
		//更新选项卡指示
		selectTab(0, false);
		// The preceding call with 0 always runs the page-0 load (refreshData) and sets currentTab,
		// whatever the start page; this call then loads the requested page, or for page 0 only
		// re-applies the tab text sizes because its flag is already cleared.
		selectTab(pagerIndex, false);
		
		//加载商品订单数量
		loadOrderCount();
	}
	
	/**************************** 好运签到-好运签到界面内容 ****************************/
	private void initLuckyHeader() {
		// Page 0 is a refreshable list whose content is the inflated header; pulling it calls this
		// activity's onRefresh, which calls refreshData.
		headerListView = RefreshListView.create(this);
		headerListView.setOnRefreshListener(this);
		headerListView.setPageResult(1, "  ");
		View view = getLayoutInflater().inflate(R.layout.shopping_lucky_center, null);
		headerListView.addHeaderView(view);
		// Adapter with a single blank row, so the list has one item below the header.
		headerListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {return 1;}
			@Override
			public Object getItem(int position) {return null;}
			@Override
			public long getItemId(int position) {return 0;}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = new TextView(activity);
				text.setText("  ");
				return text;
			}
		});
		
		//商品订单
		orderLayout = view.findViewById(R.id.shopping_lucky_center_order_lay);
		// These header clicks go to this activity's onClick, which switches on the view id.
		orderLayout.setOnClickListener(this);
		orderCountText = (TextView) view.findViewById(R.id.shopping_lucky_center_order_num);
		
		//任务
		dutyIconList = (LinearLayout) view.findViewById(R.id.shopping_lucky_center_duty_icon_list);
		dutyLayout = view.findViewById(R.id.shopping_lucky_center_duty_lay);
		
		
		view.findViewById(R.id.shopping_lucky_center_lucky_title_go).setOnClickListener(this);
		view.findViewById(R.id.shopping_lucky_center_lucky_title_go_text).setOnClickListener(this);
		
		view.findViewById(R.id.shopping_lucky_center_test_title_go).setOnClickListener(this);
		view.findViewById(R.id.shopping_lucky_center_test_title_go_text).setOnClickListener(this);
		
		view.findViewById(R.id.shopping_lucky_center_meili_title_go).setOnClickListener(this);
		view.findViewById(R.id.shopping_lucky_center_meili_title_go_text).setOnClickListener(this);
				
		//好运签到
		avatarView = (UserAvatarView) view.findViewById(R.id.shopping_lucky_center_usericon);
		miliText = (TextView) view.findViewById(R.id.shopping_lucky_center_miliNum);
		cloverNumText = (TextView) view.findViewById(R.id.shopping_lucky_center_cloverNum);
		usernameText = (TextView) view.findViewById(R.id.shopping_lucky_center_username);		
		levelText = (TextView) view.findViewById(R.id.shopping_lucky_center_lv);
		
		luckySignButton = (TextView) view.findViewById(R.id.shopping_lucky_center_lucky_sign);
		signedText = (TextView) view.findViewById(R.id.shopping_lucky_center_lucky_signed);
		loginLayout = view.findViewById(R.id.shopping_lucky_center_lucky_login_lay);
		
		cloverLayout = view.findViewById(R.id.shopping_lucky_center_cloverNum_lay);
		
		//商场商品
		meiliMallScroll = (HorizontalScrollEx) view.findViewById(R.id.shopping_lucky_center_lucky_meilimall_scroll);
		meiliMallLayout = (LinearLayout) view.findViewById(R.id.shopping_lucky_center_lucky_meilimall_lay);
		// Any touch on the mall row marks it as scrolled for onBackAction.
		meiliMallScroll.set_listener(new HorizontalScrollEx.OnScrollTouchListener() {
			@Override
			public void onScrollTouch(MotionEvent event) {
				scrolledFlag = true;
			}
		});
		
		//抽奖有奖
		luckyLayout = view.findViewById(R.id.shopping_lucky_center_lucky_lay);
		luckyListView = (RefreshListView) view.findViewById(R.id.shopping_lucky_center_lucky_listview);
		// Embedded lists lose their own header, footer and scrolling so they lay out inside the
		// outer page-0 list.
		luckyListView.removeFooter();
		luckyListView.removeHeader();
		luckyListView.setScrollAble(false);
		
		//测试得粒子
		testLayout = (LinearLayout) view.findViewById(R.id.shopping_lucky_center_lucky_test_lay);
		testListView = (RefreshListView) view.findViewById(R.id.shopping_lucky_center_lucky_test_listview);
		testListView.removeFooter();
		testListView.removeHeader();
		testListView.setScrollAble(false);
		
		// Added first, so it becomes pager page 0.
		pageViews.add(headerListView);
	}
	
	//加载-福利社任务-图标列表
	private void loadDutyIcons() {		
		// Fetches the task list; a null or empty result returns early and leaves the duty section
		// as it was.
		ApiClient.getDutyList(activity, "me", 1, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				ArrayList<ButyItemData> list = (ArrayList<ButyItemData>)result;
				if (list == null || list.isEmpty()) return;
				// Old icons are removed before new ones are added, so repeated refreshes do not
				// stack them.
				dutyIconList.removeAllViews();
				dutyLayout.setVisibility(View.VISIBLE); 
				dutyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Logs a different analytics event for signed-in and signed-out users;
						// both paths then open the task list.
						if(UserSession.isLogin())
							MSCApp.onEvent("福利社_我的任务_已登录", "福利社_我的任务_已登录");
						else {
							MSCApp.onEvent("福利社_我的任务_未登录","福利社_我的任务_未登录");
						}
					
						Intent intent = new Intent(activity, DutyMyList.class);
						startActivity(intent);
					}
				});
				// Icons are 30 dp squares that all share one LayoutParams object.
				int size = UiUtils.dip2px(activity, 30);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				for (int i = 0; i < list.size(); i++) {
					// Caps the row at three icons: indices 0, 1 and 2 are added, and at i == 3 the
					// callback returns.
					if (i > 2) return;
					ImageView icon = new ImageView(activity);
					icon.setBackgroundColor(Color.TRANSPARENT);
					icon.setLayoutParams(lp);
					GlideHelper.loadImageSized(activity, list.get(i).pic, icon, size, size);
					dutyIconList.addView(icon);
				}
			}

			@Override
			public void onError(int code) {
				
			}
		});

	}
	
	/**************************** 美粒兑换界面内容 ****************************/
	private void initCloverHeader() {
		// Page 1: a header showing the user's bean count and a help/record link above the exchange
		// list.
		cloverListView = RefreshListView.create(this);
		View view = getLayoutInflater().inflate(R.layout.header_lucky_clover, null);
		cloverCountText = (TextView) view.findViewById(R.id.header_lucky_clover_num);
		cloverMsgText = (TextView) view.findViewById(R.id.header_lucky_clover_msg);
		ImageView cloverIcon = (ImageView) view.findViewById(R.id.header_lucky_clover_img);
		cloverIcon.setImageResource(R.drawable.meili_icon);
		// Opens the help page in a WebActivity.
		cloverCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(new Intent(activity, WebActivity.class));
				intent.putExtra("url", "http://static.foodsite.example/v6/help/2_3.html");
				startActivity(intent);
			}
		});
		cloverMsgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as state: bindUserInfo sets the record label only when the
				// bean count is non-zero, and only then does a tap open the log; otherwise the tap
				// opens the help page.
				if (cloverMsgText.getText().equals("美粒记录")) {
					startActivity(new Intent(activity, LuckyMeiliLog.class));
				} else {
					Intent intent = new Intent(new Intent(activity, WebActivity.class));
					intent.putExtra("url", "http://static.foodsite.example/v6/help/2_3.html");
					startActivity(intent);
				}
			}
		});
		
		cloverListView.addHeaderView(view);
		cloverAdapter = new CloverListAdapter(activity, 3);
		cloverListView.setAdapter(cloverAdapter);
		// Both pull-to-refresh and load-more reload through loadLuckyList without the full-screen
		// loading indicator.
		cloverListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int count) {
				loadLuckyList(page, false);
			}
			
			@Override
			public void onLoadMore(int page, int count) {
				loadLuckyList(page, false);
			}
			@Override
			public void onItemPress(int position) {}
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		// Added second, so it becomes pager page 1.
		pageViews.add(cloverListView);
	}
	
	//加载-美粒兑换列表
	private void loadLuckyList(final int page, final boolean showLoading) {
		// showLoading true is the first-load path from selectTab; refreshes pass false and report
		// errors through the list itself.
		if (showLoading) showLoading(STATE_LOADING);
		ApiClient.getExchangeList(activity, page, new ResultCallback() {
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void onSuccess(Object result) {
				ArrayList list = (ArrayList) result;
				// A null list is treated as an error with code -98.
				if (list == null)  {
					onError(-98);
					return;
				}
				if (showLoading) dismissLoading();
				// The adapter receives the page number along with the data, and setListCount
				// reports the page size to the list.
				cloverAdapter.setPageData(page, list);
				cloverListView.setListCount(list.size());
			}
			
			@Override
			public void onError(int code) {
				// First load clears the spinner and shows a failure message in the list; later
				// loads only mark the list's load as failed.
				if (showLoading) {
					dismissLoading();
					cloverListView.setPageResult(0, "加载失败");
				} else{
					cloverListView.loadFailed();
				}
			}
		});
	}
	
	//刷新数据
	private void refreshData() {
		// Duty icons load in parallel with the other requests, and their result does not affect
		// the loading indicator.
		loadDutyIcons();					//加载福利社任务
		
		showLoading(STATE_LOADING);
		// Signed in, the user card is filled from getLuckyInfo; signed out, the card switches to
		// the login prompt at once with no request. Either way getLuckyCenterIndex runs below, and
		// a success in either request can dismiss the loading indicator.
		if (UserSession.isLogin()) {
			loginLayout.setVisibility(View.GONE);
			cloverLayout.setVisibility(View.VISIBLE);
			cloverMsgText.setText("认识美粒");
			//获取签到、四叶草、美粒
			ApiClient.getLuckyInfo(this, new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> record = (HashMap<String, String>) result;
					// A null or empty record routes to onError, which shows the error view;
					// tapping it reruns the whole refreshData.
					if (record == null || record.isEmpty()) {
						onError(-99);
						return;
					}
					dismissLoading();
					// 信息处理
					bindUserInfo(record);
				}
				@Override
				public void onError(int code) {
					showErrorView(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refreshData();
						}
					});
				}
			});
		} else {
			cloverLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			luckySignButton.setVisibility(View.GONE);
			cloverMsgText.setText("认识美粒");
			cloverCountText.setText("用美粒免费兑换");
			signedText.setVisibility(View.VISIBLE);
			signedText.setText("登录后领取会员福利与特权");
			// Clears the avatar by passing a null picture and uid.
			avatarView.setUser(activity, null, null);
		}
		
		// Loads the sections shown to every user; each section comes from its own key in the
		// returned map.
		ApiClient.getLuckyCenterIndex(this, new ResultCallback() {
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void onSuccess(Object result) {
				dismissLoading();
				HashMap record = (HashMap) result;
				if (record == null) {
					onError(-99);
					return;
				}
				//美粒商场
				ArrayList list = (ArrayList) record.get("commodity_getIndexGoldMallList");
				// An empty mall list skips binding, so any previously bound items stay on screen.
				if (list != null && !list.isEmpty()) {
					bindLotteryItems(list);
				}
				
				//抽奖有奖
				ArrayList luckyList = (ArrayList) record.get("user_getEventLotteryIng");
				// Sections without data are hidden rather than left empty.
				if (luckyList == null || luckyList.isEmpty()) {
					luckyLayout.setVisibility(View.GONE);
				} else {
					luckyLayout.setVisibility(View.VISIBLE);
					EventLotteryAdapter adapter = new EventLotteryAdapter(activity, luckyList);
					luckyListView.setAdapter(adapter);
				}
				
				headerListView.setPageResult(1, "  ");
				
				//测试得粒子
				ArrayList testList = (ArrayList) record.get("commodity_mGetCommodityListByCttype");
				if (testList == null || testList.isEmpty()) {
					testLayout.setVisibility(View.GONE);
				} else {
					testLayout.setVisibility(View.VISIBLE);
					CommodityListAdapter adapter = new CommodityListAdapter(testList, activity);
					testListView.setAdapter(adapter);
				}
			}
			
			@Override
			public void onError(int code) {
				showErrorView(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) { refreshData(); }
				});
			}
		});
	}
	
	//绑定美粒商场
	private void bindLotteryItems(ArrayList<EventLotteryIng> list) {
		// Rebuilds the horizontal mall row from scratch on every call.
		meiliMallLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Item images are requested centre-cropped at a 120 dp square.
		int itemSize = UiUtils.dip2px(activity, 120);
		for (final EventLotteryIng item : list) {
			LinearLayout gridLay = (LinearLayout) inflater.inflate(R.layout.item_lucky_gridview, null);
			View style01Lay = gridLay.findViewById(R.id.item_lucky_gridview_style01_lay);
			style01Lay.setVisibility(View.VISIBLE);
			ImageView picImg = (ImageView) gridLay.findViewById(R.id.item_lucky_gridview_style01_img);
			TextView nameText = (TextView) gridLay.findViewById(R.id.item_lucky_gridview_style01_title);
			GlideHelper.loadImageCropped(activity, item.pic500, picImg, itemSize, itemSize, GlideHelper.CropType.centerCrop);
			nameText.setText(item.cname);
			// Each item opens the mall detail screen with its cid and ctid.
			gridLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LuckyMeiliMallDetails.class);
					intent.putExtra("cid", item.cid);
					intent.putExtra("ctid", item.ctid);
					startActivity(intent);
				}
			});
			meiliMallLayout.addView(gridLay);
		}
	}
	
	//绑定数据
	private void bindUserInfo (HashMap<String, String> record) {
		// The level comes from the session, not from the record.
		String levString = (String) UserSession.getValue("lv");
		
		if(levString == null){
			//未取到等级时按 0 处理
			levString = "0";
		}
		String luckyNum = record.get("lucknum");					// 四叶草个数
		String miliString = record.get("gold");						// 美粒
		String signString = record.get("issign");					// 是否签到
		String UserImageString = record.get("avatar");				// 用户头像
		String usernameString = record.get("name");					// 用户名称
		String uid = record.get("uid");                            //用户id
		
		//plug_star 大于 0 时启用对应插件
		if(StringUtils.toInt(record.get("plug_star"), 0)>0){
			// toInt falls back to 0, so a missing or non-numeric plug_star never reaches this
			// call; any positive value starts the plugin with the record's uid.
			MSCApp.initStarPlugin( LuckySignCenterActivity.this,uid);
		}
	
		avatarView.setUser(activity, UserImageString,uid);		// 用户头像
		usernameText.setText(usernameString);						// 用户名称

		// A missing or "0" issign means the user has not signed today, so the sign button shows;
		// any other value shows the signed message instead.
		if(StringUtils.isEmpty(signString) || signString.equals("0")){
			signedText.setVisibility(View.GONE);
			luckySignButton.setVisibility(View.VISIBLE);
		} else{
			luckySignButton.setVisibility(View.GONE);
			signedText.setVisibility(View.VISIBLE);
			signedText.setText("今日已签，明日再来");
		}
		
		// Level 0, including the null default, hides the level label; otherwise, for example, "5"
		// shows as "Lv.5".
		if(levString.equals("0")){
			levelText.setVisibility(View.GONE);
		} else{
			levelText.setVisibility(View.VISIBLE);
			levelText.setText("Lv." + levString);			// 用户等级
		}

		miliText.setText(miliString);								// 美粒
		cloverNumText.setText(luckyNum);							// 四叶草
		
		// Also drives the page-1 header: gold "0" keeps the intro label, while gold "25", for
		// example, sets the record label and shows "25个美粒".
		if (miliString.equals("0")) {
			cloverMsgText.setText("认识美粒");
		} else {
			cloverMsgText.setText("美粒记录");
		}
		cloverCountText.setText(miliString + "个美粒");
	}

	//用户签到请求
	private void signIn() {
		// On success, broadcasts action 0 (the same action this activity registered for) and then
		// reloads directly; on failure, only hides the indicator.
		showLoading(STATE_LOADING);
		ApiClient.userSign(this, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				activity.sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(0));
				refreshData();
			}
			
			@Override
			public void onError(int code) {
				dismissLoading();
			}
		});
	}
	
	/**************************** 主体滑动页面 ****************************/
	
	@Override
	protected boolean isSwipeEnabled() { return false; }

	//初始化页面
	private void initPager() {				
		// Sets the layout and creates the empty page list and adapter; the page builders in
		// initViews fill pageViews afterwards.
		setContentView(R.layout.lay_lucky_center);
		viewPager = (ViewPager) findViewById(R.id.lay_lucky_center_viewpager);
		rootView = (ParentViewpagerEx) findViewById(R.id.lay_lucky_center_rootview);
		// Links the parent container to the inner pager.
		rootView.setChild_viewpager(viewPager);
		luckyTab = (TextView) findViewById(R.id.lay_lucky_center_banner_lucky);
		meiliTab = (TextView) findViewById(R.id.lay_lucky_center_banner_meili);
		orderTab = (TextView) findViewById(R.id.lay_lucky_center_banner_order);
		orderIcon = findViewById(R.id.lay_lucky_center_banner_order_icon);
		
		pageViews = new ArrayList<View>();
		pagerAdapter = new LuckyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The adapter also listens for page changes and routes each selection to selectTab.
		viewPager.setOnPageChangeListener(pagerAdapter);
	}
	
	//选项卡页面滑动适配器
	private class LuckyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		/**
		 * The page count follows pageViews, which is why initViews calls notifyDataSetChanged
		 * after adding the three pages.
		 */
		@Override
		public int getCount() {return pageViews.size();}
		@Override
		public boolean isViewFromObject(View view, Object object) { return view == object; }
		@Override
		public CharSequence getPageTitle(int position) { return super.getPageTitle(position); }
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { container.removeView(pageViews.get(position)); }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Out-of-range positions fall back to page 0.
			position = position < 0 || position >= pageViews.size() ? 0 : position;
			View view = pageViews.get(position);
			ViewParent viewParent = view.getParent();
			// A View can have only one parent, so a page still attached elsewhere is detached
			// before it is added again.
			if (viewParent != null) {
				ViewGroup vg = (ViewGroup) viewParent;
				vg.removeView(view);
			}
			container.addView(view, 0);
			return view;
		}
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		/**
		 * Every page change, whether swiped or set in code, goes through selectTab.
		 */
		@Override
		public void onPageSelected(int position) { selectTab(position, false); }
	}
	
	//切换选项卡
	private void selectTab(int index, boolean force) {
		// The selected tab label grows to 18 sp and the others stay at 14 sp.
		luckyTab.setTextSize(index == 0 ? 18 : 14);
		meiliTab.setTextSize(index == 1 ? 18 : 14);
		orderTab.setTextSize(index == 2 ? 18 : 14);
		
		switch (index) {			
		case 0:																		//选择第一条
			// Page 0 loads once here; later reloads come from pull-to-refresh, broadcasts or
			// sign-in.
			if (tabLoaded[0]) {
				refreshData();
				tabLoaded[0] = false;
			}
			break;
		case 1:																		//选择第二条
			if (tabLoaded[1]) {
				tabLoaded[1] = false;
				loadLuckyList(1, true);
			}
			break;
		case 2:																		//选择第三条（订单管理）
			// Orders need a session: a signed-out user is sent to login, and the method returns
			// before loading or updating currentTab.
			if (!UserSession.isLogin()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			if (tabLoaded[2]) {
				tabLoaded[2] = false;
				loadOrderList(1, true);
			}
			break;
		}

		
		// Hides the scroll-to-top control of the page being left; -1 matches no case on the first
		// call.
		switch (currentTab) {
		case 0:
			headerListView.hideScrollToTop();
			break;
		case 1:
			cloverListView.hideScrollToTop();
			break;
		case 2:
			orderListView.hideScrollToTop();
			break;
		}
		currentTab = index;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 判断登录情况
		if (viewPager.getCurrentItem() == 2) {
			// Handles the case where the user comes back from the login screen opened by selectTab
			// without signing in: the pager moves back to page 0.
			if (!UserSession.isLogin()) {
				viewPager.setCurrentItem(0);
				return;
			}
		}
	}
	
	/**************************** 用户订单列表 ****************************/
	private void initOrderList() {
		// Page 2: the order list, where tapping an item opens its order details.
		orderListView = RefreshListView.create(this);
		orderAdapter = new OrderAdapter();
		orderListView.setAdapter(orderAdapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header rows, so the header count is subtracted to get the
				// data index; taps on headers or out-of-range rows are ignored.
				int index = position - orderListView.getHeaderViewsCount();
				if (index < 0 || index >= orderList.size()) return;
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				intent.putExtra("id", orderList.get(index).id);
				startActivity(intent);
			}
		});
		
		// Refresh and load-more both go through loadOrderList without the full-screen indicator.
		orderListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int count) {
				loadOrderList(page, false);
			}
			
			@Override
			public void onLoadMore(int page, int count) {
				loadOrderList(page, false);
			}
			@Override
			public void onItemPress(int position) {
				
			}
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		// Added last, so it becomes pager page 2.
		pageViews.add(orderListView);
	}
	
	//加载-订单列表
	private void loadOrderList(final int page, final boolean showLoading) {
		// Created on demand so the list exists before the callback appends to it.
		if (orderList == null) orderList = new ArrayList<OrderListBean>();
		if (showLoading) showLoading(STATE_LOADING);
		ApiClient.getOrderList(activity, page, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<OrderListBean> list = (ArrayList<OrderListBean>) result;
				if (list == null) {
					onError(-98);
					return;
				}
				if (showLoading) dismissLoading();
				// Page 1 replaces the data and later pages append to it. For example, 10 cached
				// orders and a page-1 result of 4 leave 4, and a page-2 result of 4 then gives 8.
				if (page == 1) orderList.clear();
				orderList.addAll(list);
				orderAdapter.notifyDataSetChanged();
				orderListView.setListCount(list.size());
			}
			
			@Override
			public void onError(int code) {
				if (showLoading) {
					// On the first-load path, the retry reruns with the same page and loading
					// flag.
					showErrorView(1, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadOrderList(page, showLoading);
						}
					});
				} else {
					orderListView.loadFailed();
				}
			}
		});
	}
	
	//加载商品订单数量
	public void loadOrderCount() {
		// Signed out, the badge and the header order entry are hidden without a request.
		if (!UserSession.isLogin()) {
			orderIcon.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			return;
		}
		ApiClient.getUserCounts(activity, true, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				HashMap<String, Integer> record = (HashMap<String, Integer>) result;
				if (record == null || record.isEmpty()) {
					return;
				}
				
				// Badge and entry show only for a positive order count, so 5 shows "5", while a
				// missing or zero count hides them; a null or empty map, or an error, leaves them
				// as they were.
				Integer temp = record.get("order");
				if (temp != null && temp > 0) {
					orderIcon.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.VISIBLE);
					orderCountText.setText("" + temp.toString());
				} else {
					orderIcon.setVisibility(View.GONE);
					orderLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onError(int code) {}
		});
	}
	
	/**************************** 点击事件 ****************************/
	@Override
	public void onClick(View v) {
		// Dispatches on view id; the tab-banner cases return early when their page is already
		// showing.
		switch (v.getId()) {
		case R.id.base_banner_text_right:
			Intent intent = new Intent(activity, PaiDetailsActivity.class);
			intent.putExtra("pai_id", "641865");
			startActivity(intent);
			break;
			
		case R.id.shopping_lucky_center_meili_title_go:
		case R.id.shopping_lucky_center_meili_title_go_text:			
			viewPager.setCurrentItem(1);
			
			break;
		
		case R.id.shopping_lucky_center_lv:
			viewPager.setCurrentItem(1);
			break;
		
		case R.id.shopping_lucky_center_test_title_go:
		case R.id.shopping_lucky_center_test_title_go_text:
			intent = new Intent(activity, LuckyTestListActivity.class);
			intent.putExtra("pagerIndex", 1);
			// The clover count text is forwarded as num only for signed-in users, and this case
			// also asks the target screen for its page 1.
			if (UserSession.isLogin()) intent.putExtra("num", cloverNumText.getText());
			startActivity(intent);
			break;
			
		case R.id.shopping_lucky_center_lucky_title_go:
		case R.id.shopping_lucky_center_lucky_title_go_text:			
			intent = new Intent(activity, LuckyTestListActivity.class);
			if (UserSession.isLogin()) intent.putExtra("num", cloverNumText.getText());
			startActivity(intent);
			break;
		
		case R.id.shopping_lucky_center_order_lay:
			viewPager.setCurrentItem(2);
			break;
			
		case R.id.lay_lucky_center_banner_back:							//返回键
			finish();
			break;
		
		case R.id.shopping_lucky_center_lucky_regiter:
		case R.id.shopping_lucky_center_lucky_login:
			intent = new Intent(activity, LoginActivity.class);
			// Register and login open the same screen; only the login button adds is_Login.
			if (v.getId() == R.id.shopping_lucky_center_lucky_login) 
				intent.putExtra("is_Login", true);
			startActivity(intent);
			break;
			
		case R.id.shopping_lucky_center_lucky_sign:
			signIn();
			break;
			
		case R.id.lay_lucky_center_banner_help:
			startActivity(new Intent(activity, LuckyHelpActivity.class));
			break;
		
		case R.id.shopping_lucky_center_miliNum:	
		case R.id.shopping_lucky_center_miliNum_icon: //美粒数目
			intent= new Intent(activity, LuckyTestListActivity.class);
			intent.putExtra("pagerIndex", 1);
			startActivity(intent);
			break;		
		
		case R.id.shopping_lucky_center_cloverNum_icon:
		case R.id.shopping_lucky_center_cloverNum:
			startActivity(new Intent(activity, LuckyTestListActivity.class));
			
			break;
			
		case R.id.lay_lucky_center_banner_lucky:		
			if (viewPager.getCurrentItem() == 0) return;			//已是当前页
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.lay_lucky_center_banner_meili:
			if (viewPager.getCurrentItem() == 1) return;
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.lay_lucky_center_banner_order_lay:
			if (viewPager.getCurrentItem() == 2) return;
			viewPager.setCurrentItem(2);
			break;
			
		}
	}
	
	/**************************** 默认事件监听 ****************************/
	@Override
	public void onBackAction() {
		// rootView is assigned in initPager; the null check covers calls made before that.
		if (rootView == null) return;
		// 按下时在第一页：若未横向滑动美粒商场，则直接关闭界面
		if (rootView.getCurrentItem_OnDown() == 0) {
			if (scrolledFlag) {
				scrolledFlag = false;
			} else {
				this.finish();
			}
		}
	}
	
	/**
	 * Pull-to-refresh on page 0 reloads everything on that page.
	 */
	@Override
	public void onRefresh(int page, int count) {
		refreshData();
	}
	
	//布局中的更新管理
	@Override
	public void onItemPress(int position) {}
	@Override
	public void onLoadMore(int page, int count) {}
	@Override
	public boolean hasMore() { return false; }
	
	//广播监听
	@Override
	public void onAction(int action, Intent intent) {
		// Action 16 updates only order data, and reloads the list only if tab 2 was already
		// loaded; any other action (here 0) reloads page 0, the order list and the order count.
		if (action == 16) {
			loadOrderCount();
			if (!tabLoaded[2]) {
				loadOrderList(1, true);
			}
			return;
		}

		refreshData();
		
		loadOrderList(1, true);
		
		loadOrderCount();
	}
	
	/**************************** 订单列表 ****************************/
	private class OrderAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Creates the list on demand so the adapter can be queried before the first load.
			if (orderList == null) orderList = new ArrayList<OrderListBean>();
			return orderList.size();
		}

		/**
		 * Returns the position, not the order bean.
		 */
		@Override
		public Object getItem(int position) { return position; }

		@Override
		public long getItemId(int position) { return position; }
		
		private class OrderItemHolder {
			private ImageView thumbImage;
			private TextView nameText, typeText, priceText, meiliText, submitText, stateText;
			private String goldTags = ",9,4,3,";
			/**
			 * Thumbnail side is one third of screenWidth minus 42 dp; for example, 1080 px at
			 * density 3 gives (1080 - 126) / 3 = 318 px.
			 */
			private int itemSize = (screenWidth - UiUtils.dip2px(activity, 14 * 3)) / 3;
			public OrderItemHolder(View view) {
				thumbImage = (ImageView) view.findViewById(R.id.item_orderlist_img);
				thumbImage.getLayoutParams().height = itemSize;
				thumbImage.getLayoutParams().width = itemSize;
				thumbImage.requestLayout();
				nameText = (TextView) view.findViewById(R.id.item_orderlist_name);
				typeText = (TextView) view.findViewById(R.id.item_orderlist_type);
				priceText = (TextView) view.findViewById(R.id.item_orderlist_price);
				// The price is always drawn struck through.
				priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				meiliText = (TextView) view.findViewById(R.id.item_orderlist_meili);
				
				submitText = (TextView) view.findViewById(R.id.item_orderlist_submit);
				submitText.setSelected(true);
				stateText = (TextView) view.findViewById(R.id.item_orderlist_state);
			}
			
			/**
			 * 获取状态文字
			 * @param isList true 取操作按钮文字，false 取状态文字
			 */
			private String getStateText(String state, boolean isList) {
				// Parses the code with a fallback of 0, so null, unparsable or unlisted codes give
				// an empty string. Codes 3, 4 and 9 have an action label, and code 3, for example,
				// gives "查看" and "待收货"; the other codes have only a status label.
				if (state == null) return "";
				switch (StringUtils.toInt(state, 0)) {
				case -9:
					return isList ? "" : "退回申请";
				case -8:
					return isList ? "" : "放弃领取";
				case -2:
					return isList ? "" : "已完成";
				case -1:
					return isList ? "" : "未评测";
				case 1:
					return isList ? "" : "申请中";
				case 2:
					return isList ? "" : "待发货";
				case 3:
					return isList ? "查看" : "待收货";
				case 4:
					return isList ? "写评测" : "";
				case 9:	
					return isList ? "领取" : "";
				}
				return "";
			}
			
			private void bindItem(OrderListBean item) {
				//图片
				GlideHelper.loadImageCropped(activity, item.cpicurl, thumbImage, itemSize, itemSize, GlideHelper.CropType.centerCrop);
				//商品标题
				nameText.setText(item.cname);
				//类型
				typeText.setText(item.getTypeName());
				//美粒或花费
				if (item.getType().equals("3")) {
					// Type "3" items show their bean cost, so gold 200 gives "200美粒"; other types
					// show the cash price as "¥" followed by cprice.
					meiliText.setVisibility(View.VISIBLE);
					priceText.setVisibility(View.GONE);
					meiliText.setText(item.gold + "美粒");
				} else {
					meiliText.setVisibility(View.GONE);
					priceText.setVisibility(View.VISIBLE);
					priceText.setText("¥" + item.cprice);
				}
				//操作
				if (StringUtils.isEmpty(getStateText(item.state, true))) {
					// An empty action label hides the action button.
					submitText.setVisibility(View.GONE);
				} else {
					submitText.setVisibility(View.VISIBLE);
					submitText.setText(getStateText(item.state, true));
				}
				//状态
				if (StringUtils.isEmpty(getStateText(item.state, false))) {
					stateText.setVisibility(View.GONE);
				} else {
					stateText.setVisibility(View.VISIBLE);
					stateText.setText(getStateText(item.state, false));
					// State "3" is shown in red and all other states in grey.
					if (item.getState().equals("3"))
						stateText.setTextColor(0xFFFF6767);
					else
						stateText.setTextColor(0xFF666666);
				}
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			OrderItemHolder holder;
			// View holder pattern: a new row builds its holder once and stores it as the tag, and
			// recycled rows reuse it.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.item_orderlist, null);
				holder = new OrderItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (OrderItemHolder) view.getTag();
			}
			// Binds directly from orderList, the same list getCount reports.
			holder.bindItem(orderList.get(position));
			return view;
		}
	}
}
