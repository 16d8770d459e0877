/*
 * Shows the user's tasks as swipeable tabs: only "me" when logged out, plus "done" and "ignore"
 * when logged in. initViews builds one DutyListTab per type, each owning its list view, adapter,
 * page index and first-load flag, and hands them to a ViewPager through DutyListPagerAdapter. Tabs
 * load lazily through loadTabData: the first tab when views are built, the others when their page
 * is first selected, and later through pull-to-refresh or load-more. A login event only marks
 * needReload, and the next onResume rebuilds every tab after a short delay through reloadHandler.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.DutyListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.DutyListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DutyListActivity extends MscBaseActivity {
	
	/**
	 * Any message, whatever its what value, rebuilds all tabs; only onResume sends to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initViews();
		}
	};
	
	/**
	 * Per-tab state: pageIndex is the page to request next, and needsRefresh stays true until the
	 * first successful load.
	 */
	private class DutyListTab {
		private String tabType;
		private int pageIndex;
		private boolean needsRefresh;
		private RecyclerViewEx listView;
		private DutyListAdapter adapter;
		
		public DutyListTab(String type) {
			tabType = type;
			pageIndex = 1;
			needsRefresh = true;
			
			listView = new RecyclerViewEx(activity);
			adapter = new DutyListAdapter(activity, type);
			listView.setAdapter(adapter);
			
			// The "me" tab turns off load-more, so it only refreshes; the two listener branches
			// otherwise behave the same.
			if (type.equals("me")) {
				listView.get_refreshLayout().setEnableLoadMore(false);
				listView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
					@Override
					public void loadMore(int page) {
						// The list view supplies the page number, and storing it lets loadTabData
						// choose between replacing and appending.
						pageIndex = page;
						loadTabData(DutyListTab.this);
					}
					
					@Override
					public void refresh(int page) {
						pageIndex = page;
						loadTabData(DutyListTab.this);
					}
				});
				
			} else {
				listView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
					@Override
					public void loadMore(int page) {
						pageIndex = page;
						loadTabData(DutyListTab.this);
					}
					
					@Override
					public void refresh(int page) {
						pageIndex = page;
						loadTabData(DutyListTab.this);
					}
				});
			}
		}
		
		/**
		 * While the first load is outstanding, scrolls to the top and starts that load.
		 */
		private void refreshIfNeeded() {
			if (needsRefresh) {
				listView.scrollToTop();
				listView.forceRefresh();
			}
		}
	}
	
	private class DutyListPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		
		@Override
		public int getCount() {
			return tabs.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the matching test.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(tabs.get(position).listView);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Out-of-range positions fall back to the first tab instead of throwing.
			if (position < 0 || position >= tabs.size()) {
				position = 0;
			}
			View page = tabs.get(position).listView;
			ViewParent parent = page.getParent();
			// A View can have only one parent, so it is detached first; otherwise addView would
			// throw.
			if (parent != null) {
				((ViewGroup) parent).removeView(page);
			}
			container.addView(page, 0);
			return page;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Selecting a page starts its first load if it has none yet.
			tabs.get(position).refreshIfNeeded();
		}
	}
	
	private SlidingTabLayout tabLayout;
	private DutyListPagerAdapter pagerAdapter;
	
	private ViewPager viewPager;
	private List<DutyListTab> tabs = new ArrayList<DutyListTab>();
	
	private boolean needReload = false;
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();
	
	/**
	 * Until a tab has loaded once, the full-screen loading and reload views are used; later calls
	 * report through the list's own refresh indicator.
	 */
	private void loadTabData(final DutyListTab tab) {
		if (tab.needsRefresh) {
			showLoading();
		}
		
		requestParams.clear();
		requestParams.put("show", tab.tabType);
		requestParams.put("pageindex", tab.pageIndex);
		// Fixed page size of 20. requestParams is shared by all tabs and cleared on each call.
		requestParams.put("pagesize", 20);
		MscHttp.postMap(activity, "task_getUserTaskList", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String error, int errorCode) {
				if (tab.needsRefresh) {
					showReload(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadTabData(tab);
						}
					});
					
				} else {
					tab.listView.finishRefreshAndLoad(false, false);
				}
			}
			
			@Override
			public void onSuccess(String json) {
				List<DutyListModle> list = JSON.parseArray(json, DutyListModle.class);
				// A null parse result takes the failure path with code 0.
				if (list == null) {
					String error = "加载失败";
					onFailure(error, 0);
					return;
				}
				
				if (tab.needsRefresh) {
					tab.needsRefresh = false;
					hideProgress();
				}
				
				// Page 1 replaces the list, as on refresh, and higher pages append. The second
				// finishRefreshAndLoad argument is true when the page came back empty.
				if (tab.pageIndex == 1) {
					tab.adapter.replaceData(list);
				} else {
					tab.adapter.addData(list);
				}
				
				tab.listView.finishRefreshAndLoad(true, list.isEmpty());
			}
		});
	}
	
	
	/**
	 * Returns false only for a null context.
	 */
	public static boolean launch(Context context) {
		if (context == null) {
			return false;
		}
		context.startActivity(new Intent(context, DutyListActivity.class));
		return true;
	}
	
	private void initViews() {
		String[] tabTypes = new String[]{"me"};
		if (UserSession.isLoggedIn()) {
			tabTypes = new String[]{"me", "done", "ignore"};
		}
		
		// Unhooks the old adapter before rebuilding, so the stale pager adapter stops receiving
		// page callbacks.
		if (pagerAdapter != null) {
			viewPager.removeOnPageChangeListener(pagerAdapter);
			viewPager.setAdapter(null);
		}
		
		tabs.clear();
		for (String type : tabTypes) {
			tabs.add(new DutyListTab(type));
		}
		
		// Keeps every tab's page alive, so switching tabs does not drop loaded lists.
		viewPager.setOffscreenPageLimit(tabs.size());
		pagerAdapter = new DutyListPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.addOnPageChangeListener(pagerAdapter);
		
		if (UserSession.isLoggedIn()) {
			// The title count must match tabTypes: three when logged in, one otherwise.
			tabLayout.setViewPager(viewPager, new String[]{"我的任务", "已完成", "已忽略"});
		} else {
			tabLayout.setViewPager(viewPager, new String[]{"我的任务"});
		}
		
		// Hides any progress left from onResume before the first tab starts its own load.
		hideProgress();
		tabs.get(0).refreshIfNeeded();
		viewPager.setCurrentItem(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ranking);
		
		EventBus.getDefault().register(this);
		
		findViewById(R.id.activity_ranking_banner_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setBackLongClick(findViewById(R.id.activity_ranking_banner_back));
		
		// The shared layout's default title and tab bar are hidden, and the big-text tab bar is
		// used instead.
		findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
		findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
		
		RelativeLayout parentTabsLayout = (RelativeLayout) findViewById(R.id.activity_ranking_tablayout_parent);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentTabsLayout.getLayoutParams();
		layoutParams.rightMargin = MscTools.dpToPx(activity, 16);// 把整个菜单向左移动——距离右边距16dp
		parentTabsLayout.setLayoutParams(layoutParams);
		
		tabLayout = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
		tabLayout.setVisibility(View.VISIBLE);
		
		viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
		setupPager(viewPager);
		
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending delayed rebuild so initViews never runs on a destroyed activity.
		reloadHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(EventMessage msg) {
		if (msg == null) {
			return;
		}
		
		if (msg.isLoginEvent()) {
			// The tabs are not rebuilt here; the flag defers the rebuild to onResume.
			needReload = true;
			return;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared first, so several resumes after one login rebuild only once; the
		// rebuild runs 500 ms later through reloadHandler.
		if (needReload) {
			needReload = false;
			showLoading();
			reloadHandler.sendEmptyMessageDelayed(1, 500);// 延迟500再恢复界面
		}
	}
	
	
}
