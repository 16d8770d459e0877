/*
 * Shows three tabs of users in a ViewPager: a locally cached history of recent contacts, and two
 * lists loaded from the server by request name. Each UserTabPage owns its RecyclerViewEx, adapter,
 * page index and first-load flag. AboutUserPagerAdapter reuses those views as pages and, when a
 * page is selected, asks it to load once. Network tabs fetch through loadData, which writes into
 * the shared requestParams map. The mode from the launching Intent decides whether tapping a user
 * returns that user as the activity result or opens their user center.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.UserListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关于用户信息的列表
 *
 */
public class AboutUserActivity extends MscBaseActivity {

	private List<UserTabPage> tabPages;
	/**
	 * Launch mode read from the "index" extra and clamped to 0..2 in onCreate. 0 means pick a user
	 * and return it; any other value just opens the tapped user's page.
	 */
	private int mode;

	/**
	 * Shared by all tabs. loadData only overwrites "pageindex" before each request, so every tab
	 * sends this same map.
	 */
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();

	/**
	 * Per-tab state. The request name "@" marks the local-history tab, which never hits the
	 * network; other names are endpoints passed to MscHttp.postMap.
	 */
	private class UserTabPage {
		private RecyclerViewEx recyclerView;
		private UserListAdapter adapter;
		private String requestName;
		private int pageIndex;
		/**
		 * Stays true until the first successful response. While it is set, loads show the
		 * full-screen loading and failures show the reload overlay instead of just ending the
		 * refresh.
		 */
		private boolean firstLoad;

		public UserTabPage(String reqName) {
			requestName = reqName;
			pageIndex = 1;
			firstLoad = true;
			recyclerView = new RecyclerViewEx(activity);
			adapter = new UserListAdapter(activity);
			adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adp, View view, int position) {
					if (mode == 0) {// 选择用户列表
						Intent intent = new Intent();
						// The username, uid and avatar extras are what the caller receives along
						// with RESULT_OK.
						intent.putExtra("username", adapter.getItem(position).username);
						intent.putExtra("uid", adapter.getItem(position).uid);
						intent.putExtra("avatar", adapter.getItem(position).avatar);
						setResult(Activity.RESULT_OK, intent);
						AboutUserActivity.this.finish();
					} else {// 只是查看
						UserCenterActivity.start(activity, adapter.getItem(position).uid);
					}
				}
			});

			recyclerView.setAdapter(adapter);
			// History tab: pull-to-refresh and load-more are turned off. A search header opens
			// SearchUserActivity in pick mode when mode is 0, and up to 10 cached users fill the
			// list synchronously.
			if (reqName.equals("@")) {
				recyclerView.get_refreshLayout().setEnableLoadMore(false);
				recyclerView.get_refreshLayout().setEnableRefresh(false);

				View headerView = getLayoutInflater().inflate(R.layout.header_aboutuser_search, null);
				headerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SearchUserActivity.start(activity, mode == 0);
					}
				});
				adapter.addHeaderView(headerView);

				adapter.setNewData(UserLocalCache.loadAboutUserHistory(10));
			} else {
				// Both refresh and load-more store the page index supplied by RecyclerViewEx and
				// reuse loadData. loadData replaces the list on page 1 and appends on later pages.
				recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
					@Override
					public void refresh(int currentPageIndex) {
						UserTabPage.this.pageIndex = currentPageIndex;
						loadData(UserTabPage.this);
					}

					@Override
					public void loadMore(int currentPageIndex) {
						UserTabPage.this.pageIndex = currentPageIndex;
						loadData(UserTabPage.this);
					}
				});
			}
		}

		/**
		 * forceRefresh goes through the refresh listener into loadData. firstLoad only clears on
		 * success, so a failed first load is tried again the next time the tab is selected.
		 */
		private void loadIfNeeded() {
			if (requestName.equals("@")) {
				return;
			}
			if (!firstLoad) {
				return;
			}
			recyclerView.forceRefresh();
		}
	}

	private class AboutUserPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * Titles by tab position: recent contacts, my followings, my followers. They match the
		 * order of tabPages built in onCreate.
		 */
		private String[] titles = { "最近联系", "我关注的", "关注我的" };

		@Override
		public int getCount() {
			return tabPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position < 0 || position >= titles.length) {
				position = 0;
			}
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Out-of-range positions fall back to the first tab.
			if (position < 0 || position >= tabPages.size()) {
				position = 0;
			}

			UserTabPage page = tabPages.get(position);
			View view = page.recyclerView;
			// Each page's RecyclerViewEx is created once and reused. A View that still has a
			// parent cannot be added to another container, so it is detached first.
			ViewParent mParent = view.getParent();
			if (mParent != null) {
				ViewGroup parent = (ViewGroup) mParent;
				parent.removeView(view);
			}

			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			UserTabPage page = tabPages.get(position);
			View view = page.recyclerView;
			container.removeView(view);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			// Selecting a tab triggers its one-time load. The pages themselves are already
			// instantiated because the offscreen limit covers every tab; only the data load waits
			// for selection.
			UserTabPage page = tabPages.get(index);
			page.loadIfNeeded();
		}
	}

	/**
	 * Posts the tab's request with its current page index. A failure on the first load shows a
	 * reload overlay that retries the same page; later failures just end the refresh. A null parse
	 * result is routed to onFailure. Otherwise page 1 replaces the adapter data, other pages
	 * append, and the refresh ends with whether this page was empty.
	 */
	private void loadData(final UserTabPage pageData) {
		if (pageData.firstLoad) {
			showLoading();
		}
		requestParams.put("pageindex", pageData.pageIndex);

		MscHttp.postMap(activity, pageData.requestName, requestParams, new ResponseCallback() {

			@Override
			public void onFailure(String errorInfo, int errorNum) {
				if (pageData.firstLoad) {
					showReload(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData(pageData);
						}
					});
				} else {
					pageData.recyclerView.finishRefreshAndLoad(false, false);
				}
			}

			@Override
			public void onSuccess(String content) {
				List<UserListModle> data = null;
				data = com.alibaba.fastjson.JSON.parseArray(content, UserListModle.class);
				if (data == null) {
					onFailure("加载失败", 0);
					return;
				}

				if (pageData.firstLoad) {
					pageData.firstLoad = false;
					hideProgress();
				}

				if (pageData.pageIndex == 1) {
					pageData.adapter.replaceData(data);
				} else {
					pageData.adapter.addData(data);
				}
				pageData.recyclerView.finishRefreshAndLoad(true, data.isEmpty());
			}
		});
	}

	/**
	 * Returns false without launching when activity is null. Mode 0 starts for a result with
	 * request code 1002, so the picked user comes back to the caller; other modes start normally.
	 */
	public static boolean start(Activity activity, int mode) {
		if (activity == null) {
			return false;
		}

		Intent intent = new Intent(activity, AboutUserActivity.class);
		intent.putExtra("index", mode);
		if (mode == 0) {// 药选择用户的情况，回调结果
			activity.startActivityForResult(intent, 1002);
		} else {
			activity.startActivity(intent);
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			// Only this request code forwards its result. The data Intent is passed straight back
			// to this activity's caller, and the list closes.
			if (requestCode == 312) {// 获取联系人的结果
				setResult(resultCode, data);
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		findViewById(R.id.activity_ranking_banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
		findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
		SlidingTabLayout tab3 = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
		tab3.setVisibility(View.VISIBLE);

		// Unknown modes fall back to 0, the pick-a-user behavior.
		mode = getIntent().getIntExtra("index", 0);
		if (mode > 2 || mode < 0) {
			mode = 0; //默认模式
		}

		// The order must match the titles array in AboutUserPagerAdapter.
		tabPages = new ArrayList<>();
		tabPages.add(new UserTabPage("@"));
		tabPages.add(new UserTabPage("follow_getMyFollowingUserList"));
		tabPages.add(new UserTabPage("follow_getFollowedMyUserList"));

		ViewPager viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);
		// Setting the limit to the tab count keeps all three pages instantiated together.
		viewPager.setOffscreenPageLimit(tabPages.size()); //一次加载所有的列表

		AboutUserPagerAdapter mAdapter = new AboutUserPagerAdapter();
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(mAdapter);
		tab3.setViewPager(viewPager);

		// Tab 0 is the history tab, so this call returns without a request. The two server tabs
		// load when they are first selected.
		tabPages.get(0).loadIfNeeded();

		int index = 0;
		viewPager.setCurrentItem(index);
	}
}
