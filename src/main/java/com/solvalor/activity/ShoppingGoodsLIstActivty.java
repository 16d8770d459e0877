/*
 * Shows a product list in one of two modes picked by the "type" intent extra: 1 builds a single
 * refreshable list of the user's liked products, and 2 builds two tab pages, "recom" and "new",
 * each backed by its own list, adapter and request tag. Each mode sets the content view first, and
 * initBanner then finds the title and back views inside it. Every load follows the same path:
 * fetch one page through ApiClient, treat a null result as failure code 99, clear the backing list
 * on page 1, append the page, then report the page size to the list view so it can manage paging.
 * Tapping a row opens ShoppingGoodsDetailsActivity with that product's cid.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.GoodsAdapter;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

/**
 * 发现、喜欢的商品界面
 *
 */
public class ShoppingGoodsLIstActivty extends BaseActivity {
	//1--喜欢的商品 2--标签切换的商品
	private int listType = -1;
	
	private RefreshListView likedListView;
	/**喜欢的商品*/
	private ArrayList<ZhenGoodsItemData> likedGoods = new ArrayList<ZhenGoodsItemData>();
	private GoodsAdapter likedAdapter = null;
	/**第一次加载*/
	private boolean firstLoad = true;
	
	//标签切换的商品
	/**标签切换工具类*/
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	private RefreshListView recommendListView;
	private  GoodsAdapter recommendAdapter;
	/**推荐的商品*/
	private ArrayList<ZhenGoodsItemData> recommendGoods = new ArrayList<ZhenGoodsItemData>();
    /**最新的商品列表*/
	private ArrayList<ZhenGoodsItemData> newGoods = new ArrayList<ZhenGoodsItemData>();
	private RefreshListView newListView;
	private GoodsAdapter newAdapter;
	private BaseActivity activity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Any value other than 1 or 2, including the -1 default when the extra is absent, makes
		// the activity finish.
		listType = getIntent().getIntExtra("type", -1);
		
		if(listType == 1){
			initLikedList();
		}else if(listType == 2){
			initTabs();
		}else{
			finish();
			// The return skips initBanner, because no content view was set and the banner views
			// would not be found.
			return;
		}
		
		// Must run after initLikedList or initTabs, since both call setContentView and the banner
		// views come from that layout.
		initBanner();
	}
	
	/**2--标签切换的商品*/
	private void initTabs(){
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		activity = this;
		setContentView(tabFactory.getContainerView());
		recommendListView = tabFactory.createListView();
		newListView = tabFactory.createListView();
		
		recommendAdapter= new GoodsAdapter(activity, recommendGoods, screenWidth);
		newAdapter = new GoodsAdapter(activity, newGoods, screenWidth);
		
		recommendListView.setAdapter(recommendAdapter);
		newListView.setAdapter(newAdapter);
		
		recommendListView.setOnItemClickListener(new GoodsItemClickListener(recommendGoods, recommendListView));
		newListView.setOnItemClickListener(new GoodsItemClickListener(newGoods, newListView));
		
		tabFactory.setTabTitles(new String[] { 
				"推荐", "最新" });
		tabFactory.addPage(recommendListView);
		tabFactory.addPage(newListView);
		// newPage is the page being shown, and its list hides its scroll-to-top control. When
		// scrollBack is true, the page in checkedPage is reloaded from page 1 with 20 items and a
		// loading dialog.
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			
			@Override
			public void onPageChecked(int checkedPage, boolean scrollBack, int newPage) {
				if(newPage == 0){
					recommendListView.hideScrollToTop();
				}
				if(newPage == 1){
					newListView.hideScrollToTop();
				}
				
				if(scrollBack){
					if(checkedPage == 0){
						loadTabList(1, 20, true,
								recommendListView, recommendGoods, recommendAdapter,"recom");
					}
					if(checkedPage == 1){
						loadTabList(1, 20, true,
								newListView, newGoods, newAdapter,"new");
					}
				}
				
			}
		});
		
		recommendListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadTabList(page, pageSize, false, 
						recommendListView, recommendGoods, recommendAdapter,"recom");
			}
			
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadTabList(page, pageSize, false,
						recommendListView, recommendGoods, recommendAdapter,"recom");
			}

			@Override
			public boolean hasMore() {
				// Always false for both tab lists, and likewise for the liked list below.
				return false;
			}

			@Override
			public void onItemPress(int position) {
			
			}
		});
		newListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadTabList(page, pageSize, false,
						newListView, newGoods, newAdapter,"new");
			}
			
			@Override
			public void onLoadMore(int page, int pageSize) {
				loadTabList(page, pageSize, false, 
						newListView, newGoods, newAdapter,"new");
			}

			@Override
			public boolean hasMore() {
				return false;
			}

			@Override
			public void onItemPress(int position) {
			
			}
		});
		// Called after both pages are added, so index 0 (recommended) exists; no load is started
		// here, so page content comes only from the tab-change and refresh callbacks.
		tabFactory.showPage(0);
		
	}
	/**
	 * Shared by both tab lists: each instance holds the list that backs its adapter, so a click
	 * resolves to the same item the row shows.
	 */
	private class GoodsItemClickListener implements OnItemClickListener{
		private ArrayList<ZhenGoodsItemData> goods;
		private RefreshListView listView;
		
		public GoodsItemClickListener(ArrayList<ZhenGoodsItemData> list,RefreshListView listView) {
			goods = list;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows count in the click position; with one header row, position 3 maps to
			// goods index 2. Clicks outside 0..size-1, such as on a header or footer, are ignored.
			final int pos = position - listView.getHeaderViewsCount();
			if(pos < 0 || pos >= goods.size()){
				return;
			}
			Intent intent = new Intent(ShoppingGoodsLIstActivty.this,ShoppingGoodsDetailsActivity.class);
			intent.putExtra("id", goods.get(pos).cid);
			startActivity(intent);
		}
	}
	/**1--喜欢的商品*/
	private void initLikedList(){
		// Liked mode loads page 1 of 20 right away, unlike tab mode.
		likedListView = RefreshListView.create(activity);
		setContentView(likedListView);
		likedListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(int page, int pageSize) {
				loadLikedPage(page, pageSize);
			}

			@Override
			public void onLoadMore(int page, int pageSize) {
				loadLikedPage(page, pageSize);
			}

			@Override
			public boolean hasMore() {
				return false;
			}

			@Override
			public void onItemPress(int position) {
				
			}
		});
		likedListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int pos = position - likedListView.getHeaderViewsCount();
				if(pos < 0 || pos >= likedGoods.size()){
					return;
				}
				Intent intent = new Intent(ShoppingGoodsLIstActivty.this,ShoppingGoodsDetailsActivity.class);
				intent.putExtra("id", likedGoods.get(pos).cid);
				startActivity(intent);
			}
		});
		// The adapter wraps likedGoods itself, so each later clear or addAll on that list only
		// needs notifyDataSetChanged to show.
		likedAdapter = new GoodsAdapter(this, likedGoods, screenWidth);
		likedListView.setAdapter(likedAdapter);
		loadLikedPage(1, 20);
		
	}
	
	private void initBanner(){
		TextView backText = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backImage = (ImageView) findViewById(R.id.base_banner_back_left);
		backImage.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);
		if(listType == 1){
			backText.setText("我喜欢的商品");
		}else if(listType == 2){
			backText.setText("珍选商品");
		}
		
		backImage.setOnClickListener(this);
	}
	
	/**网络获取喜欢的商品列表*/
	private void loadLikedPage(final int page, final int pageSize) {
		//没成功过就显示加载对话框，一次成功后就显示footer
		if(firstLoad){
			showLoadingDialog(STATE_LOADING);
		}
		ApiClient.getLikedGoods(this,
				UserSession.getUid(), String.valueOf(page),
				String.valueOf(pageSize), new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object data) {
						ArrayList<ZhenGoodsItemData> list = (ArrayList<ZhenGoodsItemData>) data;
						if(list == null){
							// A null payload goes through the failure path, so the dialog is
							// dismissed and the error view or failed footer appears as for a
							// network error.
							onFailure(99);
							return;
						}
						dismissLoadingDialog();
						if(firstLoad){
							firstLoad=false;
						}
						if (page == 1) {
							likedGoods.clear();
							likedAdapter.notifyDataSetChanged();
							// An empty first page shows the empty message and returns before
							// setListCount.
							if (list.isEmpty()) {
								likedListView.setPageResult(
										list.size(), "这里还是空的哦~");
								return;
							}
						}
						likedGoods.addAll(list);
						likedAdapter.notifyDataSetChanged();
						// Receives the size of this page only, not the total held in likedGoods.
						likedListView.setListCount(list.size());
					}

					@Override
					public void onFailure(int errCode) {
						dismissLoadingDialog();
						if (firstLoad) {
							// Before any success, the error view's retry repeats the same page and
							// pageSize that failed.
							showErrorView(STATE_ERROR, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadLikedPage(page, pageSize);
								}
							});
						} else {
							likedListView.loadFailed();
						}
					}
				});
	}
	
	/**加载标签切换商品
	 * @param showDialog 是否显示加载对话框
	 */
	private void loadTabList(final int page, final int pageSize,
			final boolean showDialog,
			final RefreshListView refListView,
			final ArrayList<ZhenGoodsItemData> list,
			final GoodsAdapter adapter,
			final String tab) {
		if(showDialog){
			showLoadingDialog(STATE_LOADING);
		}
		ApiClient.getZhenGoodsList(this, 
				String.valueOf(page), String.valueOf(pageSize), tab,
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object data) {
						ArrayList<ZhenGoodsItemData> tmpList = (ArrayList<ZhenGoodsItemData>) data;
						if(tmpList == null){
							onFailure(99);
							return;
						}
						if(showDialog){
							dismissLoadingDialog();
						}
						if (page == 1) {
							list.clear();
							adapter.notifyDataSetChanged();
							if (tmpList.isEmpty()) {
								refListView.setPageResult(
										tmpList.size(), "这里还是空的哦~");
								return;
							}
						}
						list.addAll(tmpList);
						adapter.notifyDataSetChanged();
						refListView.setListCount(tmpList.size());
					}
					
					@Override
					public void onFailure(int errCode) {
						// With the dialog shown, a failure replaces the page with a load-failed
						// message and a count of 0; otherwise the list's load-more state is marked
						// failed.
						if(showDialog){
							dismissLoadingDialog();
							refListView.setPageResult(0, "加载失败");
						}else{
							refListView.loadFailed();
						}
					}
				});
	}
	
	@Override
	protected boolean showsBanner() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_banner_back_left:{
				finish();
				break;
			}

			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * In tab mode, back finishes only when getCurrentItemOnDown returns 0 and does nothing on
	 * other pages.
	 */
	@Override
	public void handleBack() {
		if(listType == 1){
			finish();
		}else{
			if(tabFactory.getCurrentItemOnDown() == 0){
				finish();
			}
		}
	}
	
}
