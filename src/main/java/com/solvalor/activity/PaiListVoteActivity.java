/*
 * Shows a list of posts in four tabs: all, newest, hot and elite. Each tab has its own
 * RefreshListView, PaiListAdapter2 and ArrayList, and pages come from CommentApi.getPaiVoteList,
 * filtered by the intent's "type" and the tab key. Switching tabs reloads page 1 behind a loading
 * dialog, while pull-to-refresh and load-more fetch the requested page without it. Every fetch
 * merges into the tab's list in place and then notifies its adapter. Tapping a post opens its
 * details for a result, so a delete reported back can remove that row. Double-tapping likes the
 * post, or sends a logged-out user to login.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * 投票区
 */
public class PaiListVoteActivity extends BaseActivity
{
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	private RefreshListView allListView;
	private RefreshListView newListView;
	private RefreshListView hotListView;
	private RefreshListView eliteListView;
	private PaiListAdapter2 allAdapter;
	private PaiListAdapter2 newAdapter;
	private PaiListAdapter2 hotAdapter;
	private PaiListAdapter2 eliteAdapter;
	/**
	 * Each list is handed to its adapter in initTabs and never reassigned; loadPaiList and
	 * removeSelectedItem change it in place and then notify the adapter, so replacing the list
	 * object would leave the adapter showing old data.
	 */
	private ArrayList<PaiItemData> allItems = new ArrayList<PaiItemData>();
	private ArrayList<PaiItemData> newItems = new ArrayList<PaiItemData>();
	private ArrayList<PaiItemData> hotItems = new ArrayList<PaiItemData>();
	private ArrayList<PaiItemData> eliteItems = new ArrayList<PaiItemData>();
	private BaseActivity activity = null;
	/**
	 * Category sent as the first filter to getPaiVoteList; "3" also selects the 投票区 title, and any
	 * other value selects 问答区.
	 */
	private String listType;
	//详情界面的请求码
	private final int detailRequestCode = 10001;	
	
	/**
	 * Row last tapped in any tab, shared by all four; it stays -1 until the first tap, which makes
	 * removeSelectedItem do nothing.
	 */
	private int selectedPosition = - 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		activity = this;
		setContentView(this.tabFactory.getContentView());
		listType = getIntent().getStringExtra("type");
		// Falls back to "3" when the extra is missing or empty; this must happen before
		// initBanner, which calls equals on listType to choose the title.
		if(StringUtils.isEmpty(listType))
		{
			listType = "3";
		}
		initBanner();		
		initTabs();
	}
	
	private void initTabs()
	{
		this.allListView = this.tabFactory.createListView();
		this.newListView = this.tabFactory.createListView();
		this.hotListView = this.tabFactory.createListView();
		this.eliteListView = this.tabFactory.createListView();
		this.allAdapter = new PaiListAdapter2(activity, this.allItems,
				false,false,true,true);
		this.newAdapter = new PaiListAdapter2(activity, this.newItems,
				false,false,true,true);
		this.hotAdapter = new PaiListAdapter2(activity, this.hotItems,
				false,false,true,true);
		this.eliteAdapter = new PaiListAdapter2(activity, this.eliteItems,
				false,false,true,true);
		this.allListView.setAdapter(this.allAdapter);
		this.newListView.setAdapter(this.newAdapter);
		this.hotListView.setAdapter(this.hotAdapter);
		this.eliteListView.setAdapter(this.eliteAdapter);
		//双击
		this.allListView.setOnItemDoubleClickListener(new ItemDoubleClickListener(allItems, allAdapter));
		this.newListView.setOnItemDoubleClickListener(new ItemDoubleClickListener(newItems, newAdapter));
		this.hotListView.setOnItemDoubleClickListener(new ItemDoubleClickListener(hotItems, hotAdapter));
		this.eliteListView.setOnItemDoubleClickListener(new ItemDoubleClickListener(eliteItems, eliteAdapter));
		
		String[] tabTexts = new String[]{"全部","最新","热门","精华"};
		this.tabFactory.setTabTexts(tabTexts);
		this.tabFactory.addPage(this.allListView);
		this.tabFactory.addPage(this.newListView);
		this.tabFactory.addPage(this.hotListView);
		this.tabFactory.addPage(this.eliteListView);
		// On every page check the matching list hides its scroll-to-top control; only when the
		// page actually changed is page 1 reloaded with forceLoad set, which shows the dialog and
		// replaces that tab's list.
		this.tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int pageIndex, boolean changed, int tabIndex) {
				if(tabIndex == 0)
					allListView.hideScrollToTop();
				if(tabIndex == 1)
					newListView.hideScrollToTop();
				if(tabIndex == 2)
					hotListView.hideScrollToTop();
				if(tabIndex == 3)
					eliteListView.hideScrollToTop();
				if(changed){
					if(pageIndex == 0)
					{
						loadPaiList(1,true, allListView, allItems,allAdapter,"all");
					}
					if(pageIndex == 1)
					{
						loadPaiList(1,true, newListView, newItems,newAdapter,"new");
					}
					if(pageIndex == 2)
					{
						loadPaiList(1,true, hotListView, hotItems,hotAdapter,"hot");
					}
					if(pageIndex == 3)
					{
						loadPaiList(1,true, eliteListView, eliteItems,eliteAdapter,"elite");
					}
				}
			}
		});
		// Refresh and load-more both pass RefreshListView's page number straight through without
		// the dialog; loadPaiList treats page 1 as a replacement and any later page as an append.
		// All four listeners return false from hasMore.
		allListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh(int pageIndex, int count) {
				loadPaiList(pageIndex,false, allListView, allItems,allAdapter,"all");
			}
			
			@Override
			public void onLoadMore(int pageIndex, int count) {
				loadPaiList(pageIndex,false, allListView, allItems,allAdapter,"all");
				
			}
			
			@Override
			public void onItemPress(int position) {
				
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		newListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh(int pageIndex, int count) {
				loadPaiList(pageIndex,false, newListView, newItems,newAdapter,"new");
			}
			
			@Override
			public void onLoadMore(int pageIndex, int count) {
				loadPaiList(pageIndex,false, newListView, newItems,newAdapter,"new");
				
			}
			
			@Override
			public void onItemPress(int position) {
				
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		hotListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh(int pageIndex, int count) {
				loadPaiList(pageIndex,false, hotListView, hotItems,hotAdapter,"hot");
			}
			
			@Override
			public void onLoadMore(int pageIndex, int count) {
				loadPaiList(pageIndex,false, hotListView, hotItems,hotAdapter,"hot");
			}
			
			@Override
			public void onItemPress(int position) {
				
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		eliteListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {			
			@Override
			public void onRefresh(int pageIndex, int count) {
				loadPaiList(pageIndex,false, eliteListView, eliteItems,eliteAdapter,"elite");
			}
			
			@Override
			public void onLoadMore(int pageIndex, int count) {
				loadPaiList(pageIndex,false, eliteListView, eliteItems,eliteAdapter,"elite");
			}
			
			@Override
			public void onItemPress(int position) {
				
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		// Called after every adapter and listener is attached, so any callback fired by showing
		// the first page finds them in place.
		tabFactory.showPage(0);
	}
	
	public void initBanner()
	{
		TextView center = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftImg = (ImageView) findViewById(R.id.base_banner_back_left);
		leftImg.setVisibility(View.VISIBLE);
		center.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(this);
		center.setText(listType.equals("3")?"投票区":"问答区");
	}
	
	//查询投票区列表
	public void loadPaiList(final int pageIndex, final boolean forceLoad,
			final RefreshListView listView,final ArrayList<PaiItemData> items,
			final PaiListAdapter2 adapter,String paiListType)
	{
		// forceLoad marks a user-visible reload. It shows the dialog here, and below it decides
		// whether success dismisses the dialog. It also decides whether failure shows a full-page
		// error or only calls loadFailed.
		if(forceLoad)
		{
			showLoadingDialog(STATE_LOADING);
		}
		
		// The page number is sent as a string. The callback closes over the given list, adapter
		// and view, so a reply lands in the tab that asked for it even if the user has switched
		// tabs meanwhile.
		CommentApi.getPaiVoteList(activity,listType,paiListType,pageIndex + "",new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				ArrayList<PaiItemData> data = (ArrayList<PaiItemData>) result;
				// A null result is routed through onFailure with code -99, which also dismisses
				// the dialog when forceLoad is set.
				if (data == null) 
				{
					onFailure(-99);
					return;
				}
				if(forceLoad)
				{
					dismissLoadingDialog();
				}
				
				// Page 1 replaces the list. An empty first page notifies the adapter, shows the
				// empty placeholder and returns before the count is set.
				if(pageIndex == 1)
				{
					items.clear();
					if(data.isEmpty())
					{
						adapter.notifyDataSetChanged();
						listView.setPageResult(0,"这里还是空的哦~");
						return;
					}
				}
				// Reached for a non-empty page 1 and for every later page; the count passed is the
				// size of this reply, not of the merged list.
				listView.setListCount(data.size());
				//添加的时候用来比较，发现已经有相同数据的id，记录下来(根据id)
				ArrayList<Integer> removeItemsIndex = new ArrayList<Integer>();
				// Every incoming id is compared with every existing id, and each match records the
				// existing item's index. Example: items a, b, c and a reply b, d record index 1,
				// leaving a, c. Appending the reply then gives a, c, b, d, so a repeated post
				// moves to the end with its fresh data.
				for (int i = 0; i < data.size(); i++) {
					data.get(i).fix();
					for (int j = 0; j < items.size(); j++) {
						items.get(j).fix();
						if(data.get(i).id.equals(items.get(j).id))
						{
							removeItemsIndex.add(j);
						}
					}
				}
				//去除本次取得数据中于之前列表中重复的数据
				if(!removeItemsIndex.isEmpty())
				{
					//从后往前删除，避免下标移位
					Collections.sort(removeItemsIndex, Collections.reverseOrder());
					// The loop variable is an int, so this calls remove(int) by position rather
					// than remove(Object).
					for (int index : removeItemsIndex) {
						items.remove(index);
					}
				}
				items.addAll(data);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int code) {
				// With forceLoad the dialog closes and the list shows the 加载失败 page result;
				// otherwise the list is only told the load failed.
				if(forceLoad)
				{
					dismissLoadingDialog();
					listView.setPageResult(0,"加载失败");
				}else{
					listView.loadFailed();
				}
			}
		});
	}
	
	@Override
	public void onBack()
	{
		// Back finishes the screen only while the first page is showing; on any other page it does
		// nothing.
		int currentIndex = tabFactory.getCurrentPage();
		if(currentIndex == 0)
		{
			finish();
		}
	}
	
	//界面监听点击事件的实现
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.base_banner_back_left)
		{
			finish();
		}
		
	}
	
	@Override
	protected boolean hasBanner()
	{
		return true;
	}
	
	/**
	 * Bound to one tab's list and adapter, so the positions it receives index into that tab's
	 * data.
	 */
	private class ItemDoubleClickListener implements RefreshListView.OnItemDoubleClickListener
	{		
		private ArrayList<PaiItemData> items;
		private PaiListAdapter2 adapter;		
		public ItemDoubleClickListener(ArrayList<PaiItemData> items,PaiListAdapter2 adapter) 
		{
			this.items = items;
			this.adapter = adapter;
		}
		
		/**
		 * Despite its name this is the double-tap handler. A logged-in user likes the post unless
		 * islike already reads "1"; the field is turned into a string first, so any type compares.
		 * The adapter marks the row only when likePai reports success, and a logged-out user is
		 * sent to LoginActivity instead. It always returns false.
		 */
		@Override
		public boolean onItemLongClick(int position)
		{
			if(UserSession.isLoggedIn())
			{
				if(!"1".equals((items.get(position).islike + "")))
				{
					boolean success =PaiDetailsActivity.likePai(activity, items.get(position).id);
					if(success)
					{
						adapter.setLiked(position);
					}
				}
			}else{
				Intent login_intent = new Intent(activity,LoginActivity.class);
				startActivity(login_intent);
			}
			return false;
		}
		
		//投票区点击List每项，跳转进入投票帖子详情
		@Override
		public void onItemClick(int position) 
		{				
			Intent detailIntent = new Intent(activity, PaiDetailsActivity.class);
			detailIntent.putExtra("pai_id",items.get(position).id);
			//记录来源界面及点击位置
			MSCApp.dataStore.put("PaiListVoteActivity", position);
			// This is the row onActivityResult removes after a delete; any later tap in any tab
			// overwrites it.
			selectedPosition = position;
			startActivityForResult(detailIntent, detailRequestCode);
		}
	}
	
	/**
	* 帖子详情返回至主页面时更新列表数据
	* 在当前列表的数据中移除已经删除的帖子
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Removal happens only on a RESULT_OK return from details with is_delete_successed true.
		// The list is picked by the tab showing now and the row by selectedPosition, so both must
		// still match the tap that opened details.
		super.onActivityResult(requestCode, resultCode, data);
		//判断是详情界面返回的值
		if (resultCode == RESULT_OK && requestCode == detailRequestCode
				&& data != null 
				&& data.getBooleanExtra("is_delete_successed",false)) 
		{
			//完成删帖操作成功后对当前列表进行更新
			switch (tabFactory.getCurrentTab()) {
			case 0:
				removeSelectedItem(allItems,allAdapter);
				break;
			case 1:
				removeSelectedItem(newItems,newAdapter);
				break;
			case 2:
				removeSelectedItem(hotItems,hotAdapter);
				break;
			case 3:
				removeSelectedItem(eliteItems,eliteAdapter);
				break;
			default:
				break;
			}
		}
	}

	private void removeSelectedItem(ArrayList<PaiItemData> items,PaiListAdapter2 adapter)
	{
		// Skips -1, meaning nothing was tapped, and any position past the end, which can occur if
		// the list was reloaded shorter while details were open. For example, selectedPosition 5
		// with 3 items removes nothing.
		if(items != null && items.size() > selectedPosition && selectedPosition >= 0
				&& adapter != null)
		{
			items.remove(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}
}
