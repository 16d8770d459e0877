/*
 * Builds a two-tab pager from ViewPagerWithTabTabChangeFactory. Tab 0 lists lottery items (tid
 * "2", CloverAdapter) under a header showing the user's clover count, and tab 1 lists trial items
 * (tid "1", CloverListAdapter). Both lists fetch pages through ApiClient.getLotteryList. Tapping a
 * tab reloads page 1 behind the loading view, while pull-to-refresh and load-more fetch the
 * requested page without it. initCloverTab must run before initTestTab so the page order matches
 * the tab titles, and broadcast action 0 re-fetches the clover count.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CloverAdapter;
import com.solvalor.adapter.CloverListAdapter;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LuckyTestListActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {

	/**
	 * Kept so anonymous listeners can use this activity as the Context for intents and API calls.
	 */
	private BaseActivity hostActivity;

	private TextView cloverMsgText;
	private TextView cloverNumText;

	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	private RefreshListView cloverList;
	private CloverAdapter cloverAdapter;
	private RefreshListView testList;
	private CloverListAdapter testAdapter;
	/**
	 * The starting tab index, read from the "pagerIndex" intent extra in initView and clamped
	 * there to 0 or 1.
	 */
	private int pagerIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		CenterBroadcastReceiver.requireInstance().addListener(
				0, this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the shared receiver so action 0 no longer reaches loadLuckNum after
		// this screen is gone.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	private void initView() {
		hostActivity = this;
		pagerIndex = getIntent().getIntExtra("pagerIndex", 0);

		tabFactory = new ViewPagerWithTabTabChangeFactory(hostActivity, screenWidth);
		// The factory's container becomes the whole content view, so the back button and the help
		// text below belong to the factory rather than to a layout of this activity.
		setContentView(tabFactory.getContainerView());
		tabFactory.setRightTextVisible(true);
		tabFactory.setBackVisible(true);
		tabFactory.getRightText().setVisibility(View.VISIBLE);
		// The help icon is sized to 18dp square and drawn above the "help" text.
		Drawable helpDraw = getResources().getDrawable(R.drawable.lucky_help_icon);
		helpDraw.setBounds(0, 0, UiUtils.dip2px(hostActivity, 18),
				UiUtils.dip2px(hostActivity, 18));
		tabFactory.getRightText().setCompoundDrawables(null, helpDraw, null, null);
		tabFactory.getRightText().setText("帮助");
		tabFactory.getRightText().setPadding(UiUtils.dip2px(this, 5), 0,
				UiUtils.dip2px(this, 16), 0);
		tabFactory.getRightText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(hostActivity, WebActivity.class);
				// The help page depends on the visible tab: page 0 opens one help page and any
				// other page opens the trial help page.
				if (tabFactory.getCurrentPage() == 0) {
					intent.putExtra("url", "http://static.foodsite.example/v6/help/2_4.html");
				} else {
					intent.putExtra("url", "http://static.foodsite.example/v6/help/2_5.html");
				}
				startActivity(intent);
			}
		});

		tabFactory.setTabTitlesWithStyle(ViewPagerWithTabTabChangeFactory.TabStyleType.Style02, new String[] {
				"免费抽奖", "免费试用" });
		// Pages are added in call order, so the clover list becomes page 0 and the trial list page
		// 1, matching the title array above.
		initCloverTab();
		initTestTab();

		tabFactory.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {

			@Override
			public void onPageChecked(int position, boolean clicked,
					int lastCheckedIndex) {
				// Hides the scroll-to-top control of the page being left, identified by
				// lastCheckedIndex.
				switch (lastCheckedIndex) {
				case 0:
					cloverList.hideScrollToTop();
					break;

				case 1:
					testList.hideScrollToTop();
					break;
				default:
					break;
				}
				// Reloads only when clicked is true. Page 1 is requested with the loading view, so
				// the chosen tab's list is replaced from the start.
				if (clicked) {
					switch (position) {
					case 0:
						loadCloverList("2", 1, true, cloverList, cloverAdapter);
						break;

					case 1:
						loadTestList("1", 1, true, testList, testAdapter);
						break;
					}
				}
			}
		});
		// Out-of-range indexes fall back to the first tab: an extra of 2 or -1 opens tab 0.
		if (pagerIndex < 0 || pagerIndex > 1) {
			pagerIndex = 0;
		}
		// Runs last, after both pages and the change listener are in place.
		tabFactory.setCurrentTab(pagerIndex);
	}

	/**
	 * Fills the clover header. When logged out it shows the login prompt texts and sends no
	 * request; when logged in it sets the message text at once and fills the count when the
	 * response arrives.
	 */
	private void loadLuckNum() {
		if (!UserSession.isLogin()) {
			cloverMsgText.setText("登录/注册");
			cloverNumText.setText("用幸运草免费抽奖");
			return;
		}
		cloverMsgText.setText("认识幸运草");
		ApiClient.getLuckNum(this, new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				HashMap<String, String> map = (HashMap<String, String>) result;
				// A null or empty map goes to onFailure, which does nothing, so the count keeps
				// whatever text it showed before.
				if (map == null || map.isEmpty()) {
					onFailure(-99);
					return;
				}
				cloverNumText.setText(map.get("lucknum") + "枚幸运草");
			}

			@Override
			public void onFailure(int errCode) {

			}
		});
	}

	private void initCloverTab() {
		// The header views are created here, before loadLuckNum runs below, because loadLuckNum
		// writes to cloverMsgText and cloverNumText.
		cloverList = tabFactory.createListView();

		View headView = getLayoutInflater().inflate(R.layout.header_lucky_clover,
				null);
		cloverNumText = (TextView) headView
				.findViewById(R.id.header_lucky_clover_num);
		cloverMsgText = (TextView) headView
				.findViewById(R.id.header_lucky_clover_msg);
		cloverNumText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(hostActivity, WebActivity.class);
				intent.putExtra("url", "http://static.foodsite.example/v6/help/2_2.html");
				startActivity(intent);
			}
		});
		cloverMsgText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once logged in, this text opens the same help page as the count; before that, it
				// opens LoginActivity.
				if (UserSession.isLogin()) {
					Intent intent = new Intent(hostActivity, WebActivity.class);
					intent.putExtra("url", "http://static.foodsite.example/v6/help/2_2.html");
					startActivity(intent);
				} else {
					Intent intent = new Intent(hostActivity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		loadLuckNum();
		cloverList.addHeaderView(headView);

		cloverAdapter = new CloverAdapter(hostActivity);
		cloverList.setAdapter(cloverAdapter);
		cloverList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh(int page, int max) {
				loadCloverList("2", page, false, cloverList, cloverAdapter);
			}

			@Override
			public void onLoadMore(int page, int max) {
				loadCloverList("2", page, false, cloverList, cloverAdapter);
			}

			@Override
			public void onItemPress(int position) {

			}

			@Override
			public boolean hasMore() {
				// Always false, for both refresh and load-more.
				return false;
			}
		});
		tabFactory.addPage(cloverList);
	}

	private void initTestTab() {
		testList = tabFactory.createListView();

		View headView = getLayoutInflater().inflate(R.layout.header_lucky_test,
				null);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(new Intent(hostActivity,
						WebActivity.class));
				intent.putExtra("url", "http://static.foodsite.example/v6/help/2_5.html");
				startActivity(intent);
			}
		});
		testList.addHeaderView(headView);

		// The trial list uses CloverListAdapter, built with the value 2.
		testAdapter = new CloverListAdapter(hostActivity, 2);
		testList.setAdapter(testAdapter);
		testList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh(int page, int max) {
				loadTestList("1", page, false, testList, testAdapter);
			}

			@Override
			public void onLoadMore(int page, int max) {
				loadTestList("1", page, false, testList, testAdapter);
			}

			@Override
			public void onItemPress(int position) {

			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		tabFactory.addPage(testList);
	}

	/**
	 * Shared by the tab listener (page 1 with the loading view) and the refresh listener (any page
	 * without it). tid selects the list type on the server; this file always passes "2".
	 */
	private void loadCloverList(String tid, final int page, final boolean shouldDialog,
			final RefreshListView refreshListView, final CloverAdapter adapter) {
		if (shouldDialog) {
			showLoadingView(STATE_LOADING);
		}
		ApiClient.getLotteryList(hostActivity, tid, page, new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				ArrayList items = (ArrayList) result;
				// A null result is treated as a failure with code -98. The loading view is hidden
				// only after this check, so the failure branch hides it instead.
				if (items == null) {
					onFailure(-98);
					return;
				}
				if (shouldDialog) {
					hideLoadingView();
				}
				// The page number is passed with the items so the adapter can tell a first page
				// from a later one. setListCount receives only this page's size.
				adapter.setData(page, items);
				refreshListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int errCode) {
				// With the loading view, a failure hides it and sets the list's page result to a
				// load-failed message. Refresh and load-more failures go to loadFailed instead.
				if (shouldDialog) {
					hideLoadingView();
					refreshListView.setPageResult(0, "加载失败");
				} else {
					refreshListView.loadFailed();
				}
			}
		});
	}

	/**
	 * Matches loadCloverList step for step, but takes a CloverListAdapter. Callers in this file
	 * always pass tid "1".
	 */
	private void loadTestList(String tid, final int page, final boolean shouldDialog,
			final RefreshListView refreshListView,
			final CloverListAdapter adapter) {
		if (shouldDialog) {
			showLoadingView(STATE_LOADING);
		}
		ApiClient.getLotteryList(hostActivity, tid, page, new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				ArrayList items = (ArrayList) result;
				if (items == null) {
					onFailure(-98);
					return;
				}
				if (shouldDialog) {
					hideLoadingView();
				}
				adapter.setData(page, items);
				refreshListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int errCode) {
				if (shouldDialog) {
					hideLoadingView();
					refreshListView.setPageResult(0, "加载失败");
				} else {
					refreshListView.loadFailed();
				}
			}
		});
	}

	// Only leave when the gesture started on the first tab
	@Override
	public void onSwipeBack() {
		if (tabFactory.getCurrentItemOnDown() == 0) {
			finish();
		}
	}

	/**
	 * Returns false; the back button and help text on this screen are configured through the tab
	 * factory instead.
	 */
	protected boolean setupTitleBar() {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onAction(int action, Intent data) {
		// Registered only for action 0, so each such broadcast re-runs the login check and count
		// request for the clover header.
		loadLuckNum();
	}

}
