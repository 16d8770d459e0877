/*
 * Shows four baking collection tabs, each with its own RefreshListView, CollectAdapter and item
 * list. loadCollections fills them through ApiClient.getBakingCollections with the type codes
 * "102", "101", "103" and "104" in tab order. A tab change with allowMove fetches page 1 of 20
 * behind the loading indicator, while pull-to-refresh or load-more fetches the requested page
 * silently. Page 1 replaces a tab's rows and later pages append to the same list object that the
 * adapter and click listener hold. The banner's right-hand text opens HotPaiListActivity, and
 * tapping a row opens CollectRecipeActivity with the collection id.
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
 * 这里的Tab页卡包括：蛋糕，面包，饼干，其他
 */
public class HongBeiActivity extends BaseActivity {

	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	/**
	 * Set in onCreate before initLists, so the click listeners that use it as Context always find
	 * it assigned.
	 */
	private BaseActivity activity = null;
	
	private RefreshListView cakeList,breadList,biscuitList,otherList;
	private CollectAdapter cakeAdapter,breadAdapter,biscuitAdapter,otherAdapter;
	
	/**
	 * Each list is shared with its adapter and click listener and is only cleared or appended to,
	 * never replaced.
	 */
	private ArrayList<UserFavCollectInfo> cakeItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> breadItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> biscuitItems = new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo> otherItems = new ArrayList<UserFavCollectInfo>();
	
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
		
		cakeList = tabFactory.createListView();
		breadList = tabFactory.createListView();
		biscuitList = tabFactory.createListView();
		otherList = tabFactory.createListView();
		
		cakeAdapter = new CollectAdapter(activity, cakeItems, false);
		breadAdapter = new CollectAdapter(activity, breadItems, false);
		biscuitAdapter = new CollectAdapter(activity, biscuitItems, false);
		otherAdapter = new CollectAdapter(activity, otherItems, false);
		
		cakeAdapter.setDisplayMode(true, false);
		breadAdapter.setDisplayMode(true, false);
		biscuitAdapter.setDisplayMode(true, false);
		otherAdapter.setDisplayMode(true, false);
		
		cakeList.setAdapter(cakeAdapter);
		breadList.setAdapter(breadAdapter);
		biscuitList.setAdapter(biscuitAdapter);
		otherList.setAdapter(otherAdapter);
		
		// One listener per tab, each bound to that tab's items and list so taps resolve against
		// the right rows.
		cakeList.setOnItemClickListener(new CollectItemClickListener(cakeItems,cakeList));
		breadList.setOnItemClickListener(new CollectItemClickListener(breadItems,breadList));
		biscuitList.setOnItemClickListener(new CollectItemClickListener(biscuitItems,biscuitList));
		otherList.setOnItemClickListener(new CollectItemClickListener(otherItems,otherList));
		
		String titles[] = new String[4];
		titles[0] = "蛋糕";
		titles[1] = "面包";
		titles[2] = "饼干";
		titles[3] = "其他";
		tabFactory.setTabTitles(titles);
		tabFactory.addPage(cakeList);
		tabFactory.addPage(breadList);
		tabFactory.addPage(biscuitList);
		tabFactory.addPage(otherList);
		
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.OnTabChangeListener() {
			@Override
			public void onTabChanged(int p, boolean allowMove, int pageIndex) {
				// Hides the scroll-to-top control on the list for pageIndex; the reload below
				// picks its list by p instead.
				if(pageIndex == 0){
					cakeList.hideScrollToTop();
				}
				if(pageIndex == 1){
					breadList.hideScrollToTop();
				}
				if(pageIndex == 2){
					biscuitList.hideScrollToTop();
				}
				if(pageIndex == 3){
					otherList.hideScrollToTop();
				}
				if(allowMove){
					// The codes are not in numeric order across tabs: tab 0 uses "102" and tab 1
					// uses "101". Each branch must pass the matching list, items, adapter and code
					// together.
					if(p==0){
						loadCollections(1, 20, true, cakeList, cakeItems, cakeAdapter, "102");
					}
					if(p==1){
						loadCollections(1, 20, true, breadList, breadItems, breadAdapter, "101");
					}
					if(p==2){
						loadCollections(1, 20, true, biscuitList, biscuitItems, biscuitAdapter,"103");
					}
					if(p==3){
						loadCollections(1, 20, true, otherList, otherItems, otherAdapter,"104");
					}
				}
			}
		});
		
		// Refresh and load-more pass false, so no indicator is shown and a failure only marks the
		// list as failed.
		cakeList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, cakeList, cakeItems, cakeAdapter,"102");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, cakeList, cakeItems, cakeAdapter,"102");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		
		breadList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, breadList, breadItems, breadAdapter,"101");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, breadList, breadItems, breadAdapter,"101");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		
		biscuitList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, biscuitList, biscuitItems, biscuitAdapter,"103");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, biscuitList, biscuitItems, biscuitAdapter,"103");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		otherList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onScrollPosition(int position) {
				
			}
			
			@Override
			public void onRefresh(int index, int pageSize) {
				loadCollections(index, pageSize, false, otherList, otherItems, otherAdapter,"104");
			}
			
			@Override
			public void onLoadMore(int requestPage, int pageSize) {
				loadCollections(requestPage, pageSize, false, otherList, otherItems, otherAdapter,"104");
			}
			
			@Override
			public boolean isCustomLoading() {
				return false;
			}
		});
		
		tabFactory.showPage(0);
		
	}
	private class CollectItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<UserFavCollectInfo> items;
		private RefreshListView listView;
		public CollectItemClickListener(ArrayList<UserFavCollectInfo> items, RefreshListView listView) {
			this.items = items;
			this.listView = listView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts header rows before indexing; e.g. with one header, position 1 is item 0,
			// and positions outside items are ignored.
			int p = position - listView.getHeaderViewsCount();
			if (p < 0 || p >= items.size()) return;
			Intent intent = new Intent(activity, CollectRecipeActivity.class);
			intent.putExtra("collection_id", items.get(p).id);
			startActivity(intent);
		}
	}
	
	/***
	 * 烘焙收藏列表（蛋糕/面包/饼干/其他）
	 * @param page :page
	 * @param refresh : 是否显示加载提示
	 * @param listView : ListView
	 * @param type : 蛋糕：102，面包：101，饼干：103，其他：104
	 */
	public void loadCollections(int page, int pagesize, boolean refresh, RefreshListView listView,
			ArrayList<UserFavCollectInfo> items, CollectAdapter adapter, String type) {
		// No tab is captured here, so results always land in the list passed in, even after the
		// user switches tabs.
		if (refresh) showLoading(STATE_LOADING);
		
		// The argument order here is type, page, size, with page and size turned into strings,
		// e.g. 2 and 20 become "2" and "20".
		ApiClient.getBakingCollections(this, type, page + "", pagesize + "", new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<UserFavCollectInfo> collectInfos = (ArrayList<UserFavCollectInfo>) result;
				// The indicator is hidden before any list work, so it also clears when page 1
				// comes back empty.
				if (refresh) hideLoading();
				// Page 1 clears the rows; if the reply is empty it sets the empty message and
				// returns before notifyDataSetChanged and setListCount run.
				if (page == 1) {
					items.clear();
					if (collectInfos.isEmpty()) {
						listView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}
				// Later pages append; e.g. 20 rows then 12 leaves 32 items, and setListCount
				// receives 12, this batch's size.
				items.addAll(collectInfos);
				adapter.notifyDataSetChanged();
				
				listView.setListCount(collectInfos.size());
			}
			@Override
			public void onFailure(int error) {
				// A failed indicator load shows the failure text as the page result; a silent one
				// only calls loadFailed.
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
		// The right-hand banner text gets size 14 and is wired to onClick just like the back
		// arrow.
		TextView text = (TextView) findViewById(R.id.base_banner_text_right);
		text.setTextSize(14);
		text.setText("话题");
		text.setOnClickListener(this);
		
		text.setVisibility(View.VISIBLE);
		imgback.setVisibility(View.VISIBLE);
		
		dian_text.setVisibility(View.VISIBLE);
		dian_text.setTextSize(18);
		dian_text.setText("烘焙");
		
		imgback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.base_banner_text_right:
			// Opens the topic list with type 0 and entry 2 of both PaiuploadChooseType arrays,
			// also passing 2 as index; all three must refer to the same entry.
			Intent paiIntent = new Intent(this,HotPaiListActivity.class);
			paiIntent.putExtra("type", 0);
			paiIntent.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[2]);
			paiIntent.putExtra("index", 2);
			paiIntent.putExtra("title",PaiuploadChooseType.CATEGORY_NAMES[2]);
			startActivity(paiIntent);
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
	 * Returns true without any view work; initBanner prepares the banner from onCreate.
	 */
	protected boolean setupBanner() {
		return true;
	}
}
