/*
 * Shows menus in swipeable tabs, each a paged list loaded from the server. The "type" extra picks
 * the tab set, server action and parameter key: "hongbei" and "mamapai" get four category tabs on
 * the large-text tab bar, and any other value, including none, gets two tabs, "recommend" and
 * "new", under the "show" key. Each TabContent owns its own list view, adapter, page index and
 * needsLoad flag, and the pager reattaches these same views instead of creating new ones. Tabs
 * load lazily: onCreate starts the first tab, and onPageSelected starts the others through
 * startLoad, forceRefresh, the refresh listener and finally loadData. All tabs share one params
 * map, which loadData clears and refills for each request.
 */
package com.valdadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MenuListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 菜单列表页
 *
 */
public class MenuListActivity extends MscBaseActivity {
	/**
	 * Built in the same order as titles, so a tab's index is also its pager position and its title
	 * index.
	 */
	private List<TabContent> tabs = new ArrayList<>();
	/**
	 * Shared by every tab and cleared at the start of each loadData, so keys from another tab's
	 * request are not carried over.
	 */
	private HashMap<String, Object> params = new HashMap<>();
	private ViewPager viewPager;
	private String[] titles = null;

	private class TabContent {
		private RecyclerViewEx recyclerView;
		private MenuListAdapter adapter;
		private int pageIndex;
		private String paramValue;
		private String paramKey;
		private String action;
		/**
		 * True until this tab's first successful load. While it is true, loading and failure use
		 * the full-screen progress and reload views rather than the list's own indicators, and
		 * startLoad triggers a refresh.
		 */
		private boolean needsLoad;

		public TabContent(String paramValue, String paramKey, String action) {
			this.paramValue = paramValue;
			this.paramKey = paramKey;
			this.action = action;
			this.pageIndex = 1;
			this.needsLoad = true;

			recyclerView = new RecyclerViewEx(activity);
			adapter = new MenuListAdapter(MenuListActivity.this.activity);
			recyclerView.setAdapter(adapter);

			// Both callbacks store the page number supplied by the list and reuse loadData. Page 1
			// replaces the adapter's data and any other page appends to it.
			recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
				@Override
				public void loadMore(int pindex) {
					pageIndex = pindex;
					loadData(TabContent.this);
				}

				@Override
				public void refresh(int pindex) {
					pageIndex = pindex;
					loadData(TabContent.this);
				}
			});
		}

		/**
		 * Does nothing after the first success, so switching back to a tab does not reload it.
		 */
		private void startLoad() {
			if (needsLoad) {
				recyclerView.forceRefresh();
			}
		}
	}

	private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The TabContent and its adapter data remain in tabs for the
			// next instantiateItem.
			container.removeView(tabs.get(position).recyclerView);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Out-of-range positions fall back to the first title instead of throwing.
			if (position < 0 || position >= titles.length) {
				position = 0;
			}
			return titles[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position < 0 || position >= tabs.size()) {
				position = 0;
			}
			View itemView = tabs.get(position).recyclerView;

			// The same RecyclerViewEx is reused across instantiations and may still be attached
			// somewhere. Android refuses to add a view that already has a parent, so it is
			// detached first.
			ViewParent viewParent = itemView.getParent();
			if (viewParent != null) {
				ViewGroup group = (ViewGroup) viewParent;
				group.removeView(itemView);
			}

			container.addView(itemView, 0);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity is
			// enough.
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The first visit to a tab triggers its initial load; later visits are ignored by
			// startLoad.
			tabs.get(position).startLoad();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the adapter of the tab currently shown.
		if (tabs.get(viewPager.getCurrentItem()).adapter != null) {
			tabs.get(viewPager.getCurrentItem()).adapter.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Example: type "hongbei", second tab, page 2 sends action "category_hongbei" with {type:
	 * "102", pageindex: 2, pagesize: 20}.
	 */
	private void loadData(final TabContent tab) {
		if (tab.needsLoad) {
			showLoading();
		}
		params.clear();
		params.put(tab.paramKey, tab.paramValue);
		params.put("pageindex", tab.pageIndex);
		params.put("pagesize", 20);
		MscHttp.postMap(activity, tab.action, params, new ResponseCallback() {
			@Override
			public void onFailure(String msg, int tag) {
				// Before the first success, a reload screen retries this same tab. Later failures
				// only end the list's refresh or load-more as failed.
				if (tab.needsLoad) {
					showReload(v -> loadData(tab));
				} else {
					tab.recyclerView.finishRefreshAndLoad(false, false);
				}
			}

			@Override
			public void onSuccess(String msg) {
				List<MenuListModle> datas = com.alibaba.fastjson.JSON.parseArray(msg, MenuListModle.class);
				// A null parse result becomes an empty list, so the list is told the page came
				// back empty.
				if (datas == null) {
					datas = new ArrayList<>();
				}
				if (tab.needsLoad) {
					tab.needsLoad = false;
					hideProgress();
				}
				if (tab.pageIndex == 1) {
					tab.adapter.replaceData(datas);
				} else {
					tab.adapter.addData(datas);
				}
				tab.recyclerView.finishRefreshAndLoad(true, datas.isEmpty());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> {
			finish();
		});
		setBackLongClick(findViewById(R.id.activity_ranking_banner_back));
		String type = getIntent().getStringExtra("type");
		SlidingTabLayout slidingTabLayout;
		String[] ids;
		String action = null;
		String key = null;
		// A missing type and an unknown type set up the same two-tab layout, which keeps the
		// default tab bar and the "菜单" title.
		if (StringUtils.isEmpty(type)) {
			slidingTabLayout = findViewById(R.id.activity_ranking_tablayout);
			TextView textView = findViewById(R.id.activity_ranking_banner_title);
			textView.setText("菜单");
			ids = new String[] { "recommend", "new" };
			titles = new String[] { "推荐", "最新" };
			action = "collect_getCollectList";
			key = "show";
		} else {
			if (type.equals("hongbei")) {
				RelativeLayout parent = findViewById(R.id.activity_ranking_tablayout_parent);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
				// The category layouts hide the title and the default tab bar, give the tab
				// container a 16dp right margin, and show the large-text tab bar in its place.
				layoutParams.rightMargin = MscTools.dpToPx(activity, 16.0F);
				parent.setLayoutParams(layoutParams);
				findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
				findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
				slidingTabLayout = findViewById(R.id.activity_ranking_tablayout_bigtext);
				slidingTabLayout.setVisibility(View.VISIBLE);
				ids = new String[] { "101", "102", "103", "104" };
				titles = new String[] { "面包", "蛋糕", "饼干", "其他" };
				action = "category_hongbei";
				key = "type";
			} else if (type.equals("mamapai")) {
				RelativeLayout parent = findViewById(R.id.activity_ranking_tablayout_parent);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
				layoutParams.rightMargin = MscTools.dpToPx(activity, 16.0F);
				parent.setLayoutParams(layoutParams);
				findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);
				findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
				slidingTabLayout = findViewById(R.id.activity_ranking_tablayout_bigtext);
				slidingTabLayout.setVisibility(View.VISIBLE);
				ids = new String[] { "101", "102", "103", "104" };
				titles = new String[] { "孕期", "儿童", "辅食", "月子" };
				action = "category_mama";
				key = "type";
			} else {
				slidingTabLayout = findViewById(R.id.activity_ranking_tablayout);
				TextView textView = findViewById(R.id.activity_ranking_banner_title);
				textView.setText("菜单");
				ids = new String[] { "recommend", "new" };
				titles = new String[] { "推荐", "最新" };
				action = "collect_getCollectList";
				key = "show";
			}
		}
		// Every tab in a set shares the same action and key and differs only in its parameter
		// value.
		for (String id : ids) {
			tabs.add(new TabContent(id, key, action));
		}
		viewPager = findViewById(R.id.activity_ranking_viewpager);
		setupPager(viewPager);
		// A limit equal to the tab count keeps every created page attached while swiping.
		viewPager.setOffscreenPageLimit(tabs.size());
		TabPagerAdapter adapter = new TabPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(adapter);
		slidingTabLayout.setViewPager(viewPager);
		// The pager already starts on item 0, so setting it again reports no page change. The
		// first tab's load must therefore be started directly.
		tabs.get(0).startLoad();
		viewPager.setCurrentItem(0);
	}
}
