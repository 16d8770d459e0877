/*
 * Shows a user's favorites in two swipeable tabs, a recipe list and a pai list, each a paged
 * RecyclerViewEx fed by its own MscHttp endpoint. onCreate reads the uid, builds both lists and
 * adapters, wires each list's refresh and load-more callbacks to loadRecipeList or loadPaiList,
 * and hands both to FavPagerAdapter. Both loaders share one request map and the loadedFlags array,
 * which decides between the full-screen loading indicator on a list's first load and the list's
 * own refresh/load-more indicator afterwards. onActivityResult passes returned counts back into
 * the adapters.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserFavRecipePaiListActivity extends MscBaseActivity {
	private String userId;

	private RecyclerViewEx recipeListView;
	private RecyclerViewEx paiListView;
	private List<RecyclerViewEx> pageViews = new ArrayList<>();

	private HashMap<String, Object> requestParams = new HashMap<>();

	private RecipeListSmallPicAdapter recipeAdapter;
	private PaiListAdapter paiAdapter;

	// Index 0: recipe list, index 1: pai list; true until the first page has loaded
	private boolean[] loadedFlags = new boolean[]{true, true};

	/**
	 * Returns false and launches nothing when context is null; a null or empty uid still launches,
	 * but onCreate then finishes at once.
	 */
	public static boolean start(Context context, String uid) {
		if (context == null) {
			return false;
		}
		Intent activity = new Intent(context, UserFavRecipePaiListActivity.class);
		activity.putExtra("uid", uid);
		context.startActivity(activity);
		return true;
	}

	/**
	 * Requests one page of 20 pai entries; page 1 replaces the adapter's data and any other page
	 * is appended, so the list's refresh and load-more both reuse this method.
	 */
	private void loadPaiList(final int pageIndex) {
		if (loadedFlags[1]) {
			showLoading();
		}
		// requestParams is shared with loadRecipeList, so it is cleared and refilled on every call
		// rather than built up.
		requestParams.clear();
		requestParams.put("uid", userId);
		requestParams.put("pageindex", pageIndex);
		requestParams.put("pagesize", 20);

		MscHttp.postMap(activity, "fav_getUserFavPaiList", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String errorString, int errorCode) {
				// If the first load fails, loadedFlags[1] stays true, so the next attempt shows
				// the full-screen loading indicator again.
				if (loadedFlags[1]) {
					hideProgress();
				} else {
					paiListView.finishRefreshAndLoad(false, false);
				}
			}

			@Override
			public void onSuccess(String response) {
				// A null parse result becomes an empty list, so a page with 0 items still reaches
				// finishRefreshAndLoad and is reported as empty.
				List<PaiListModle> tempDataList = com.alibaba.fastjson.JSON.parseArray(response, PaiListModle.class);
				if (tempDataList == null) {
					tempDataList = new ArrayList<>();
				}

				if (loadedFlags[1]) {
					loadedFlags[1] = false;
					hideProgress();
				}

				if (pageIndex == 1) {
					paiAdapter.replaceData(tempDataList);
				} else {
					paiAdapter.addData(tempDataList);
				}

				paiListView.finishRefreshAndLoad(true, tempDataList.isEmpty());
			}
		});
	}

	/**
	 * Same flow as loadPaiList, but for recipes and driven by loadedFlags[0].
	 */
	private void loadRecipeList(final int pageIndex) {
		if (loadedFlags[0]) {
			showLoading();
		}
		requestParams.clear();
		requestParams.put("uid", userId);
		requestParams.put("pageindex", pageIndex);
		requestParams.put("pagesize", 20);

		MscHttp.postMap(activity, "fav_getUserFavRecipeList", requestParams, new ResponseCallback() {

			@Override
			public void onFailure(String errorString, int errorCode) {
				if (loadedFlags[0]) {
					hideProgress();
				} else {
					recipeListView.finishRefreshAndLoad(false, false);
				}
			}

			@Override
			public void onSuccess(String response) {
				List<RecipeListModle> tempDataList = com.alibaba.fastjson.JSON.parseArray(response,
						RecipeListModle.class);
				if (tempDataList == null) {
					tempDataList = new ArrayList<>();
				}
				if (loadedFlags[0]) {
					loadedFlags[0] = false;
					hideProgress();
				}
				if (pageIndex == 1) {
					recipeAdapter.replaceData(tempDataList);
				} else {
					recipeAdapter.addData(tempDataList);
				}

				recipeListView.finishRefreshAndLoad(true, tempDataList.isEmpty());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results carrying request code 3012 update recipe counts; if data is null,
		// updateItemCounts is called with a null id and zero counts.
		if (recipeAdapter != null && resultCode == RESULT_OK && requestCode == 3012) {
			String id = null;
			int count = 0;
			int zanCount = 0;

			if (data != null) {
				zanCount = data.getIntExtra("zan_count", 0);
				count = data.getIntExtra("count", 0);
				id = data.getStringExtra("id");
			}

			recipeAdapter.updateItemCounts(id, count, zanCount);
		}

		// The pai adapter receives every result, whatever its request or result code.
		if (paiAdapter != null) {
			paiAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userId = getIntent().getStringExtra("uid");

		// Without a uid neither list can be requested, so the activity closes before any layout is
		// set.
		if (StringUtils.isEmpty(userId)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_ranking);

		View back = findViewById(R.id.activity_ranking_banner_back);
		back.setOnClickListener(view -> finish());
		setBackLongClick(back);
		findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);

		// The layout has two tab strips; the plain one is hidden and the big-text one is shown and
		// bound to the pager.
		findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
		SlidingTabLayout rankingTab = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
		rankingTab.setVisibility(View.VISIBLE);
		rankingTab.setTabPadding(20.0f);

		ViewPager pager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);

		setupPager(pager);

		paiListView = new RecyclerViewEx(activity);
		recipeListView = new RecyclerViewEx(activity);

		paiAdapter = new PaiListAdapter(activity);
		recipeAdapter = new RecipeListSmallPicAdapter(activity);
		recipeListView.setAdapter(recipeAdapter);
		paiListView.setAdapter(paiAdapter);

		recipeListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void loadMore(int pageIndex) {
				loadRecipeList(pageIndex);
			}

			@Override
			public void refresh(int pageIndex) {
				loadRecipeList(pageIndex);
			}
		});

		paiListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void loadMore(int pageIndex) {
				loadPaiList(pageIndex);
			}

			@Override
			public void refresh(int pageIndex) {
				loadPaiList(pageIndex);
			}
		});

		// Order matters: getCount reads pageViews, so both lists must be added before the pager
		// adapter is attached; index 0 is the recipe list, matching loadedFlags[0] and the first
		// title.
		pageViews.add(recipeListView);
		pageViews.add(paiListView);

		FavPagerAdapter pagerAdapter = new FavPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(pagerAdapter);

		rankingTab.setViewPager(pager);
		// Starts the first load of the recipe tab; the pai tab loads when it is selected.
		pageViews.get(0).forceRefresh();
	}


	/**
	 * Serves the two prebuilt lists as pages and reacts to page selection; each page's key object
	 * is the view itself.
	 */
	private class FavPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private String[] titles = new String[]{"\u83dc\u8c31", "\u7b14\u8bb0"};

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in pageViews, so it can be added again later by instantiateItem.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An out-of-range position falls back to page 0 instead of throwing.
			position = position >= 0 && position < pageViews.size() ? position : 0;
			View view = pageViews.get(position);
			ViewParent vp = view.getParent();
			// Android throws when adding a view that already has a parent, so a reused list is
			// first detached from any earlier container.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}

			container.addView(view, 0);
			return view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// An out-of-range position falls back to the first title.
			position = position < 0 || position >= titles.length ? 0 : position;
			return titles[position];
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Runs on every selection, not just the first, so switching back to a tab refreshes it
			// again.
			pageViews.get(position).forceRefresh();
		}
	}
}
