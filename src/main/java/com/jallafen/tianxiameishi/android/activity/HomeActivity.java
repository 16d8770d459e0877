/*
 * Runs the home screen: two fragment tabs managed by CollectTabManager, a half-transparent bottom
 * bar of login and register buttons, and an action bar menu whose items depend on login state.
 * updateLoginView is the single switch between logged-out and logged-in UI; onResume calls it, and
 * it invalidates the menu so onPrepareOptionsMenu re-filters the items. A LoginReceiver is
 * registered in onCreate and unregistered in onDestroy. onActivityResult hands every result to the
 * Tencent and Sina SDK objects held by LoginChecker, and handles QQ Weibo authorization itself.
 * onCreate also auto-logs in when there is no session id and checks the app version at most once a
 * day.
 */
package com.jallafen.tianxiameishi.android.activity;

import java.lang.reflect.Field;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.SessionHelper;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.tencent.weibo.oauthv2.OAuthV2;

public class HomeActivity extends MySlideFragmentActivity implements
		View.OnClickListener {

	MyApplication app;

	LinearLayout loginLayout;
	TextView nativeLoginButton;
	TextView registerButton;
	ImageView qqLoginButton;
	ImageView sinaLoginButton;
	ImageView qqWeiboLoginButton;

	RelativeLayout logoutTitleLayout;

	LoginReceiver loginReceiver;

	LoginChecker loginHelper;

	TabHost tabHost;
	TabWidget tabWidget;

	SessionHelper slideMenuHelper;

	/**
	 * Index into tabHost: 0 is the 随拍 tab and 1 the 菜谱 tab, following the order the tabs are added
	 * in onCreate.
	 */
	int currentTab = 0;
	CollectTabManager homeTabHelper;

	LayoutInflater layoutInflater;

	int screenWidth;
	int screenHeight;

	View tabBottomLine;

	/**
	 * Set true in onCreate and cleared in onPause.
	 */
	boolean resumed = false;

	PopupWindow uploadPopup;

	/**
	 * 根据登录状态切换界面 1.如果没有登录则显示登录与注册
	 * 2.如果已经登录则不显示登录、注册按钮，且侧滑菜单可用
	 */
	final void updateLoginView()
	{
		// loginLayout is only assigned in onCreate after setContentView, so this guard skips the
		// view switching if called earlier; the menu is still invalidated below.
		if (this.loginLayout != null)
		{
			if (!app.isLoggedIn())
			{
				this.loginLayout.setVisibility(View.VISIBLE);
				this.logoutTitleLayout.setVisibility(View.VISIBLE);

				// 不可侧滑
				getSlidingMenu().setSlidingEnabled(false);
				// 设置左上角按钮不可用
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				// Logged-out users are moved to tab 1 (菜谱); the check avoids calling setCurrentTab
				// again when that tab is already showing.
				if (this.currentTab != 1)
				{
					this.currentTab = 1;
					this.tabHost.setCurrentTab(this.currentTab);
				}
			}
			else
			{
				String uid = app.userInfo.getuId();
				// The push alias is only set for a non-null, non-empty uid, so a half-loaded user
				// record does not register an empty alias.
				if (uid != null && uid.length() > 0)
				{
					// jpush设置别名为uid
					JPushInterface.setAliasAndTags(this, uid, null);
				}

				this.loginLayout.setVisibility(View.GONE);
				this.logoutTitleLayout.setVisibility(View.GONE);

				// 可侧滑
				getSlidingMenu().setSlidingEnabled(true);
				// 设置左上角按钮可用
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		// 刷新ActionBar
		this.supportInvalidateOptionsMenu();
	}

	// 在tab底部指示线上投递更新任务
	void postTabLineUpdate(int index)
	{
		// post queues the TabLineUpdater on the view's UI thread message queue, so it runs after
		// the current frame rather than immediately.
		this.tabBottomLine.post(new TabLineUpdater(this, index));
	}

	/**
	 * Reads the resource id of status_bar_height from the platform's internal R$dimen class by
	 * reflection, then converts it to pixels; any failure prints the stack trace and returns 0.
	 * The result offsets the upload popup below the status bar.
	 */
	private int getStatusBarHeight()
	{
		int statusBarHeight = 0;
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded to the Tencent SDK, and to the Sina SSO handler when one
		// exists, so their login flows can complete regardless of which request code came back.
		LoginChecker.getTencent(this).onActivityResult(requestCode, resultCode, data);

		if (this.loginHelper.ssoHandler != null)
		{
			this.loginHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Request code 4096 is the QQ Weibo authorization: only result code 2 with an OAuthV2
		// whose status is 0 counts as success; any other result code or status shows 登录失败.
		if (requestCode == 4096)
		{
			if (resultCode == 2)
			{
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable(
						"oauth");
				if (oAuth.getStatus() == 0)
				{
					this.loginHelper.onQqWeiboAuthorized(true, oAuth);
				} else
				{
					ToastUtil.showTextToast(this, "登录失败");
				}
			} else
			{
				ToastUtil.showTextToast(this, "登录失败");
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches by view id to the native login or register screens, or to the LoginChecker
		// flow for QQ, Sina or QQ Weibo; other ids are ignored.
		switch (view.getId())
		{
		case R.id.bottom_login_native:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			this.startActivity(loginIntent);
			break;
		case R.id.bottom_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			this.startActivity(registerIntent);
			break;
		case R.id.bottom_login_qq:
			loginHelper.loginQq(true);
			break;
		case R.id.bottom_login_sina:
			loginHelper.loginSina(true);
			break;
		case R.id.bottom_login_qqweibo:
			loginHelper.loginQqWeibo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.resumed = true;

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.nav_background));

		this.loginHelper = new LoginChecker(this);

		this.layoutInflater = this.getLayoutInflater();

		this.app = (MyApplication) this.getApplication();
		this.slideMenuHelper = new SessionHelper(HomeActivity.this);
		
		// With no session id, an automatic login is started with a null callback.
		if (app.userInfo.getSid() == null){
			app.autoLogin(null);
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		// 设置侧滑
		this.setupSlidingMenu(false);

		// 设置左上角不可用
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		this.setContentView(R.layout.home);

		// 设置tab底部的指示
		this.tabBottomLine = findViewById(R.id.tabWidget_bottom_line);
		// The indicator line spans half the screen width, one tab's width for the two tabs, and is
		// 3 px tall.
		this.tabBottomLine.getLayoutParams().width = this.screenWidth / 2;
		this.tabBottomLine.getLayoutParams().height = 3;

		this.tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		this.tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
		// setup must run before tabs are added through homeTabHelper.
		this.tabHost.setup();

		this.homeTabHelper = new CollectTabManager(this, this, this.tabHost);

		// setup之后，就可以得到指定id的输出源，采用TextView来显示tab效果
		// tab0 随拍
		TextView textView0 = (TextView) this.layoutInflater.inflate(
				R.layout.home_tab_indicator, null);
		textView0.setText("随拍");

		TabSpec tabSpec0 = this.tabHost.newTabSpec("pai").setIndicator(
				textView0);
		// Tab tags are pai (index 0) and recipe (index 1); onSaveInstanceState stores these tags.
		this.homeTabHelper.addTab(tabSpec0, RandomShotFragment.class);

		// tab1 菜谱
		TextView textView1 = (TextView) this.layoutInflater.inflate(
				R.layout.home_tab_indicator, null);
		textView1.setText("菜谱");

		TabSpec tabSpec1 = this.tabHost.newTabSpec("recipe").setIndicator(
				textView1);
		this.homeTabHelper.addTab(tabSpec1, RecipeFragment.class);

		this.logoutTitleLayout = (RelativeLayout) this
				.findViewById(R.id.home_logout_title);

		this.loginLayout = (LinearLayout) this.findViewById(R.id.login_layout);
		this.nativeLoginButton = (TextView) this
				.findViewById(R.id.bottom_login_native);
		this.registerButton = (TextView) this.findViewById(R.id.bottom_register);
		this.qqLoginButton = (ImageView) this.findViewById(R.id.bottom_login_qq);
		this.sinaLoginButton = (ImageView) this.findViewById(R.id.bottom_login_sina);
		this.qqWeiboLoginButton = (ImageView) this.findViewById(R.id.bottom_login_qqweibo);

		// 设置半透明背景
		this.loginLayout.getBackground().setAlpha(127);
		this.nativeLoginButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.qqLoginButton.setOnClickListener(this);
		this.sinaLoginButton.setOnClickListener(this);
		this.qqWeiboLoginButton.setOnClickListener(this);

		// Five buttons share the screen width minus eleven 3 dp gaps; the login button gets 20 px
		// extra and the other four each give up 20/5 px. For example, if dip2px(this, 3) returns 6
		// and the width is 720: login = (720 - 66) / 5 + 20 = 150, others = (720 - 66 - 20) / 5 =
		// 126, totalling 654.
		this.nativeLoginButton.getLayoutParams().width = (this.screenWidth - 11* BitmapUtils.dip2px(this, 3))/5+20;
		this.nativeLoginButton.getLayoutParams().height = BitmapUtils
				.dip2px(this, 40);
		this.registerButton.getLayoutParams().width = (this.screenWidth - 11* BitmapUtils.dip2px(this, 3)-20)/5;
		this.registerButton.getLayoutParams().height = BitmapUtils
				.dip2px(this, 40);
		this.qqLoginButton.getLayoutParams().width = (this.screenWidth - 11* BitmapUtils.dip2px(this, 3)-20)/5;
		this.qqLoginButton.getLayoutParams().height = BitmapUtils
				.dip2px(this, 40);
		this.sinaLoginButton.getLayoutParams().width = (this.screenWidth - 11* BitmapUtils.dip2px(this, 3)-20)/5;
		this.sinaLoginButton.getLayoutParams().height = BitmapUtils
				.dip2px(this, 40);
		this.qqWeiboLoginButton.getLayoutParams().width =(this.screenWidth - 11* BitmapUtils.dip2px(this, 3)-20)/5;
		this.qqWeiboLoginButton.getLayoutParams().height = BitmapUtils
				.dip2px(this, 40);

		// Registered for the home login broadcast action; onDestroy unregisters it, so the two
		// must stay paired.
		this.loginReceiver = new LoginReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallafen.tianxiameishi.android.home.login.receiver");
		this.registerReceiver(this.loginReceiver, filter);

		// The starting tab follows login state: 随拍 when logged in, 菜谱 when logged out, matching
		// what updateLoginView enforces.
		if (this.app.isLoggedIn())
		{
			this.currentTab = 0;
			this.tabHost.setCurrentTab(this.currentTab);
		} else
		{
			this.currentTab = 1;
			this.tabHost.setCurrentTab(this.currentTab);
		}

		long currentTime = System.currentTimeMillis();

		long lastCktime = this.app.getVersionCheckTime();
		// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; a stored time of 0 means no check has
		// happened yet. The time is saved before the storage check, so with no mounted external
		// storage the check is skipped until the next day.
		if (lastCktime == 0 || currentTime > (lastCktime + 1000 * 60 * 60 * 24))
		{
			this.app.saveVersionCheckTime(currentTime);

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				// 检查版本
				this.app.checkMsVersion(new StartupDataCallback(this));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(this.loginReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button only opens the sliding menu when logged in; logged out, sliding is
		// disabled by updateLoginView anyway.
		if (item.getItemId() == android.R.id.home)
		{
			if (this.app.isLoggedIn())
			{
				this.toggle();
			}
		} else if (item.getItemId() == R.id.home_menu_upload)
		{
			// 显示popupwindow
			View popupview = layoutInflater.inflate(
					R.layout.home_menu_popupwindow, null);
			// A new popup is built on each tap of the upload item: 220 px wide, closed by touching
			// outside. It is shown at the top with x = a quarter of the screen width and y =
			// status bar height plus action bar height.
			uploadPopup = new PopupWindow(this);
			uploadPopup.setContentView(popupview);
			uploadPopup.setWidth(220);
			uploadPopup.setHeight(LayoutParams.WRAP_CONTENT);
			uploadPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.red_drawable));
			uploadPopup.setOutsideTouchable(true);
			uploadPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			uploadPopup.setFocusable(true);
			// The popup layout has two entries, menu1 and menu2, each with its own listener.
			View[] childs = new View[2];
			childs[0] = popupview.findViewById(R.id.menu1);
			childs[1] = popupview.findViewById(R.id.menu2);
			childs[0].setOnClickListener(new MenuItemOneListener(this));
			childs[1].setOnClickListener(new MenuItemTwoListener(this));
			uploadPopup.showAtLocation(this.tabHost, Gravity.TOP,
					this.screenWidth / 4, this.getStatusBarHeight()
							+ this.getSupportActionBar().getHeight());
		} else if (item.getItemId() == R.id.home_menu_friend)
		{
			// 跳转至好友中心
			if (this.app.isLoggedIn())
			{
				this.startActivity(new Intent(this, GuanZhuFriendListActivity.class));
			} else
			{
				this.startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (item.getItemId() == R.id.home_menu_search)
		{
			// 搜索
			this.startActivity(new Intent(this, SearchActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		this.resumed = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// 登录和没登录的menu不同
		if (!app.isLoggedIn())
		{
			// Logged out: only the search item is visible. Logged in: every item except search is
			// visible. updateLoginView invalidates the menu so this runs again after login state
			// changes.
			for (int i = 0; i < menu.size(); i++)
			{
				MenuItem item = menu.getItem(i);
				if (item.getItemId() == R.id.home_menu_search)
				{
					item.setVisible(true);
				}else{
					item.setVisible(false);
				}
			}
		} else
		{
			for (int i = 0; i < menu.size(); i++)
			{
				MenuItem item = menu.getItem(i);
				if (item.getItemId() == R.id.home_menu_search)
				{
					item.setVisible(false);
				}else{
					item.setVisible(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		this.updateLoginView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		String currentTabTag = this.tabHost.getCurrentTabTag();
		// The selected tab's tag (pai or recipe) is saved under the key tab.
		outState.putString("tab", currentTabTag);
	}
}
