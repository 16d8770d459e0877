/*
 * Shows two tabbed lists of collections returned by ApiClient.getCollectsByRecipe for one recipe
 * id, one tab requesting type "new" and the other "hot". onCreate reads the id, finishes if it is
 * empty, and otherwise builds the tab container, the banner and both pages. Each tab owns an item
 * list, an adapter and a RefreshListView. Tab changes, pull-to-refresh and load-more all go
 * through loadList, which replaces or appends results in that tab's list and notifies its adapter.
 * Tapping a row opens CollectRecipeActivity for the chosen collection.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class RecipeFootorRecommentCollect extends BaseActivity {
	private RefreshListView latestList;
	private RefreshListView hotList;

	private CollectAdapter latestAdapter;
	private CollectAdapter hotAdapter;

	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	private ArrayList<UserFavCollectInfo> latestItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> hotItems = new ArrayList<UserFavCollectInfo>();

	private String recipeId;

	private BaseActivity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "recipeid" extra there is nothing to request, so an empty or missing id
		// finishes the activity and returns before any view is built.
		recipeId = getIntent().getStringExtra("recipeid");
		if (StringUtils.isEmpty(recipeId)) {
			finish();
			return;
		}
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		// The activity field is set before setupViews, because the adapters, click listeners and
		// requests all take it as their context.
		activity = this;
		setContentView(tabFactory.getContainerView());
		setupBanner();
		setupViews();
	}

	private void setupViews() {
		latestList = tabFactory.createListView();
		hotList = tabFactory.createListView();

		// Each adapter wraps the same ArrayList instance that loadList later clears or appends to,
		// so notifyDataSetChanged is enough to refresh the rows on screen.
		latestAdapter = new CollectAdapter(activity, latestItems, false);
		hotAdapter = new CollectAdapter(activity, hotItems, false);

		latestAdapter.setDisplayOptions(true, false);
		hotAdapter.setDisplayOptions(true, false);
		latestAdapter.prepare();
		hotAdapter.prepare();

		latestList.setAdapter(latestAdapter);
		hotList.setAdapter(hotAdapter);

		latestList.setOnItemClickListener(new RecipeItemClickListener(latestItems, latestList));
		hotList.setOnItemClickListener(new RecipeItemClickListener(hotItems, hotList));

		tabFactory.setTabTitles(new String[]{"最新", "最热"});
		tabFactory.addPage(latestList);
		tabFactory.addPage(hotList);

		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int lastPage, boolean pageScrolledTo,
									  int newPage) {
				if (newPage == 0) {
					latestList.hideScrollToTop();
				}

				if (newPage == 1) {
					hotList.hideScrollToTop();
				}

				// The list to load is picked by lastPage, which holds the page now shown (the
				// listener's pageIndex), and only when pageScrolledTo is true.
				if (pageScrolledTo) {
					if (lastPage == 0) {
						loadList(1, true, latestList, latestItems, latestAdapter, "new");
					}
					if (lastPage == 1) {
						loadList(1, true, hotList, hotItems, hotAdapter, "hot");
					}
				}
			}
		});


		latestList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int defultPageSize) {
				// Refresh and load-more both pass firstLoad false, so no loading dialog is shown;
				// the page number from the list alone decides between replacing and appending.
				loadList(page, false, latestList, latestItems, latestAdapter, "new");
			}

			@Override
			public void onLoadMore(int page, int pageSize) {
				loadList(page, false, latestList, latestItems, latestAdapter, "new");
			}

			@Override
			public void onItemPress(int selectedItem) {
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});

		hotList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int defultPageSize) {
				loadList(page, false, hotList, hotItems, hotAdapter, "hot");
			}

			@Override
			public void onLoadMore(int page, int pageSize) {
				loadList(page, false, hotList, hotItems, hotAdapter, "hot");
			}

			@Override
			public void onItemPress(int selectedItem) {
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});

		tabFactory.showPage(0);

	}

	public void setupBanner() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("被加入的菜单");
		back.setOnClickListener(this);
	}

	public void loadList(final int page, final boolean firstLoad, final RefreshListView listView,
						 final ArrayList<UserFavCollectInfo> items, final CollectAdapter adapter, String type) {
		if (firstLoad)
			showLoadingDialog(STATE_LOADING);

		// The tab shown at request time is captured so that onSuccess can drop a response that
		// arrives after the user has switched tabs.
		final int tabIndex = tabFactory.getCurrentPage();

		ApiClient.getCollectsByRecipe(activity, recipeId, String.valueOf(page), type, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				ArrayList<UserFavCollectInfo> results = (ArrayList<UserFavCollectInfo>) result;
				// A null result goes through onFailure with code -99, so it gets the same dialog
				// and error-text handling as a failed request.
				if (results == null) {
					onFailure(-99);
					return;
				}

				// The dialog is dismissed before the tab check, so it still closes when the
				// response is then discarded.
				if (firstLoad)
					dismissLoadingDialog();
				//用户已经上下滑动切换了俩个tab页
				if (tabIndex != tabFactory.getCurrentPage())
					return;
				// Page 1 always replaces the list. For example, a refresh returning 0 items clears
				// the list and shows the empty text without calling setListCount, while a page 2
				// returning 5 items appends them to the earlier pages and reports 5 to the list.
				if (page == 1) {
					items.clear();
					if (results.isEmpty()) {
						adapter.notifyDataSetChanged();
						listView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}

				items.addAll(results);
				adapter.notifyDataSetChanged();
				listView.setListCount(results.size());
			}

			@Override
			public void onFailure(int statusCode) {
				// A failed first load shows the failure text in the page area, while a failed
				// refresh or load-more only tells the list that the load failed.
				if (firstLoad) {
					dismissLoadingDialog();
					listView.setPageResult(0, "加载失败");
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_banner_back_left) {
			finish();
		}
	}

	@Override
	public void finishIfNoTabs() {
		// The activity closes here only when getCurrentItemOnDown reports page 0.
		if (tabFactory.getCurrentItemOnDown() == 0) {
			finish();
		}
	}

	@Override
	protected boolean allowsBack() {
		return true;
	}

	/**
	 * 菜单项点击事件处理
	 */
	private class RecipeItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<UserFavCollectInfo> items;
		private RefreshListView listView;

		public RecipeItemClickListener(ArrayList<UserFavCollectInfo> items, RefreshListView listView) {
			this.items = items;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position counts header rows, so the header count is subtracted first; taps on
			// headers or past the data give an out-of-range index and are ignored.
			int p = position - listView.getHeaderViewsCount();
			if (p < 0 || p >= items.size())
				return;

			// Only the tapped collection's id is passed on, under the "collection_id" extra.
			Intent intent = new Intent(activity, CollectRecipeActivity.class);
			intent.putExtra("collection_id", items.get(p).id);
			startActivity(intent);

	}
	}
}
