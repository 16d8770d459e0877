/*
 * Shows three tabs of recipe collections, each built from its own RefreshListView, CollectAdapter
 * and item list, which loadCollections fills for the types "gfrecom", "hot" and "new". A tab
 * change with allowMove loads page 1 of 20 behind a loading indicator. Pull-to-refresh or
 * load-more asks for whatever page and size the list supplies, without the indicator. Page 1
 * replaces a list's rows and later pages append, and the adapter and the click listener read the
 * same list object. Tapping a row opens CollectRecipeActivity with that collection's id.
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
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 推荐，最热，最新 页面
 */
public class HomeRecommetCollectActivity extends BaseActivity {
	
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	private BaseActivity activity = null;
	
	private RefreshListView recommendList,hotList,newList;
	private CollectAdapter recommendAdapter,hotAdapter,newAdapter;
	
	/**
	 * Each list is handed to both its adapter and its click listener and is afterwards only
	 * cleared or appended to, never reassigned, so both keep seeing the current rows.
	 */
	private ArrayList<UserFavCollectInfo> recommendItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> hotItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> newItems = new ArrayList<UserFavCollectInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		activity = this;
		
		setContentView(tabFactory.getContainerView());
		
		initBanner();
		initLists();
	}
	
	private void initLists(){
		recommendList = tabFactory.createListView();
		hotList = tabFactory.createListView();
		newList = tabFactory.createListView();
		
		recommendAdapter = new CollectAdapter(activity, recommendItems, false);
		hotAdapter = new CollectAdapter(activity, hotItems, false);
		newAdapter = new CollectAdapter(activity, newItems, false);
		
		recommendAdapter.setDisplayMode(true, false);
		hotAdapter.setDisplayMode(true, false);
		newAdapter.setDisplayMode(true, false);
		
		recommendList.setAdapter(recommendAdapter);
		hotList.setAdapter(hotAdapter);
		newList.setAdapter(newAdapter);
		recommendList.setOnItemClickListener(new CollectItemClickListener(recommendItems,recommendList));
		
		hotList.setOnItemClickListener(new CollectItemClickListener(hotItems, hotList));
		
		newList.setOnItemClickListener(new CollectItemClickListener(newItems,newList));
		
		String titles[] = new String[3];
		titles[0] = "推荐";
		titles[1] = "最热";
		titles[2] = "最新";
		tabFactory.setTabTitles(titles);
		tabFactory.addPage(recommendList);
		tabFactory.addPage(hotList);
		tabFactory.addPage(newList);
		
		// The list whose scroll-to-top control is hidden follows pageIndex, while the list that
		// gets reloaded is chosen by p.
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.OnTabChangeListener() {
			@Override
			public void onTabChanged(int p, boolean allowMove, int pageIndex) {
				if(pageIndex == 0){
					recommendList.hideScrollToTop();
				}
				if(pageIndex == 1){
					hotList.hideScrollToTop();
				}
				if(pageIndex == 2){
					newList.hideScrollToTop();
				}
				if(allowMove){
					// Each branch passes a tab's list, items, adapter and type together; they must
					// stay in step or rows land in the wrong tab.
					if(p==0){
						loadCollections(1, 20, true, recommendList, recommendItems, recommendAdapter,"gfrecom");
					}
					if(p==1){
						loadCollections(1, 20, true, hotList, hotItems, hotAdapter,"hot");
					}
					if(p==2){
						loadCollections(1, 20, true, newList, newItems, newAdapter,"new");
					}
				}
			}
		});
		
		// These listeners pass refresh false, so a failure goes to loadFailed instead of the
		// page-result message.
		recommendList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, recommendList, recommendItems, recommendAdapter,"gfrecom");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, recommendList, recommendItems, recommendAdapter,"gfrecom");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		
		hotList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, hotList, hotItems, hotAdapter,"hot");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, hotList, hotItems, hotAdapter,"hot");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		
		newList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, newList, newItems, newAdapter,"new");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, newList, newItems, newAdapter,"new");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		tabFactory.showPage(0);
	}
	
	/**
	 * Bound to one list and its backing items, so each tab resolves taps against its own rows.
	 */
	private class CollectItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<UserFavCollectInfo> items;
		private RefreshListView listView;
		public CollectItemClickListener(ArrayList<UserFavCollectInfo> items, RefreshListView listView) {
			this.items = items;
			this.listView = listView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts header rows first; with one header, position 1 is item 0, and any position
			// outside items is ignored.
			int p = position - listView.getHeaderViewsCount();
			if (p < 0 || p >= items.size()) return;
			Intent intent = new Intent(HomeRecommetCollectActivity.this, CollectRecipeActivity.class);
			intent.putExtra("collection_id", items.get(p).id);
			startActivity(intent);
		}
	}
	
	/***
	 * 收藏列表（推荐/最热/最新）
	 * @param page :page
	 * @param refresh : 是否显示加载提示
	 * @param listView : ListView
	 * @param type : 推荐：gfrecom，最热：hot，最新：new
	 */
	public void loadCollections(int page, int pagesize, boolean refresh, RefreshListView listView,
			ArrayList<UserFavCollectInfo> items, CollectAdapter adapter, String type) {
		if (refresh) showLoading(STATE_LOADING);
		
		// The tab is captured at request time, so a loading-indicator success that arrives after
		// the user switched tabs is dropped.
		final int tab = tabFactory.getCurrentPage();
		// Page and size are sent as strings, e.g. page 2 of 20 becomes "2" and "20".
		ApiClient.getCollections(activity, String.valueOf(page), String.valueOf(pagesize), type, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<UserFavCollectInfo> collectInfos = (ArrayList<UserFavCollectInfo>) result;
				if (collectInfos == null) {
					// A null result is treated as a failure with code -99, giving the same display
					// as an error reply.
					onFailure(-99);
					return;
				}
				// Only indicator loads are dropped on a tab switch; silent refresh and load-more
				// results still apply to the list passed in.
				if (refresh && tab != tabFactory.getCurrentPage()) {
					// 当前的Tab已经改变，不更新页面
					return;
				}
				if (refresh) hideLoading();
				// Page 1 replaces the rows by clearing first. If nothing came back, it notifies
				// the adapter so the old rows disappear, shows the empty message and skips
				// setListCount.
				if (page == 1) {
					items.clear();
					if (collectInfos.isEmpty()) {
						adapter.notifyDataSetChanged();
						listView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				// Later pages append; e.g. page 1 with 20 rows then page 2 with 5 leaves 25 items,
				// and setListCount receives 5, the batch size, not the total.
				items.addAll(collectInfos);
				adapter.notifyDataSetChanged();
				
				listView.setListCount(collectInfos.size());
			}
			@Override
			public void onFailure(int error) {
				// A failed indicator load shows the failure text as the page result; a silent load
				// only marks the list as failed.
				if (refresh) {
					hideLoading();
					listView.setPageResult(0, "加载失败");
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	public void initBanner() {
		TextView dian_text = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView imgback = (ImageView) findViewById(R.id.base_banner_back_left);
		
		imgback.setVisibility(View.VISIBLE);
		
		dian_text.setVisibility(View.VISIBLE);
		dian_text.setText("菜单");
		
		// The back arrow is routed to onClick, which finishes the activity.
		imgback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		}
	}

	@Override
	public void handleBack() {
		// Finishes only when getCurrentItemOnDown() returns 0; other values leave the back event
		// without action here.
		if(tabFactory.getCurrentItemOnDown() == 0){
			finish();
		}
	}

	/**
	 * Returns true without touching any views; the banner is prepared by initBanner, which is
	 * called from onCreate.
	 */
	protected boolean setupBanner() {
		return true;
	}
}
