/*
 * Shows one user's posts, chosen by the "uid" extra, in two tabs: the first is ordered by
 * "dateline" and the second by "replynum". Each tab has its own RefreshListView, item list and
 * PaiListAdapter2. loadPaiList edits the list in place and then notifies the adapter. Checking a
 * tab reloads its first page behind the loading view, while refresh and load-more calls skip that
 * view. A tap opens the post's details for a result and records the tab and row, so that a delete
 * reported back removes that row; a long press likes the post.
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
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class UserPaiActivity extends BaseActivity {

	/**
	 * Required: onCreate finishes the activity before any view is built when this is null or
	 * empty.
	 */
	private String uid;
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	
	private RefreshListView latestListView;
	private RefreshListView hotListView;
	/**
	 * Each adapter holds these lists, so they are only cleared, appended to or shrunk in place,
	 * never replaced.
	 */
	private ArrayList<PaiItemData> latestItems = new ArrayList<PaiItemData>();
	private ArrayList<PaiItemData> hotItems = new ArrayList<PaiItemData>();
	private PaiListAdapter2 latestAdapter;
	private PaiListAdapter2 hotAdapter;
	private BaseActivity activity = null;
	/**
	 * Stays -1 until a row is tapped; onActivityResult reads it together with selectedTab to find
	 * the deleted row.
	 */
	private int selectedPosition = -1; //方便定位到某个point详情
	private int selectedTab = 0; //方便定位到某个point详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		uid = this.getIntent().getStringExtra("uid");
		if(StringUtils.isEmpty(uid)){
			this.finish();
			return;
		}
		// The factory must exist before setContentView, because the content view comes from it.
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		
		this.activity = this;
		this.setContentView(tabFactory.getContentView());
		// Runs after setContentView, since it looks up the title views inside that layout.
		this.initTitleBar();
		
		this.latestListView = tabFactory.createListView();
		this.hotListView = tabFactory.createListView();
		
		this.latestAdapter = new PaiListAdapter2(activity, latestItems, false, false);
		this.hotAdapter = new PaiListAdapter2(activity, hotItems, false, false);
		
		this.latestListView.setAdapter(latestAdapter);
		this.hotListView.setAdapter(hotAdapter);
		
		// One listener class serves both tabs, each bound to its own list and adapter, so row
		// positions index the right list.
		this.latestListView.setOnItemDoubleClickListener(new PaiItemClickListener(latestItems, latestAdapter));
		this.hotListView.setOnItemDoubleClickListener(new PaiItemClickListener(hotItems, hotAdapter));
		
		//双击支持
		this.latestListView.setDoubleClick(true);
		this.hotListView.setDoubleClick(true);
		
		tabFactory.setTabTitles(new String[]{"最新", "最热"});
		tabFactory.addPage(latestListView);
		tabFactory.addPage(hotListView);
		
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			
			@Override
			public void onPageChecked(int position, boolean checked, int times) {
				// The value of times picks which list hides its scroll-to-top control: 0 for the
				// latest list, 1 for the hot list.
				if(times == 0){
					latestListView.hideScrollToTop();
				}
				if(times == 1){
					hotListView.hideScrollToTop();
				}
				
				// Each time a tab becomes checked, its first 20 items are fetched with the loading
				// view shown, replacing what the list held.
				if(checked){
					if(position == 0){
						loadPaiList(1, 20, true, latestListView, latestItems, latestAdapter, "dateline");
					}
					if(position == 1){
						loadPaiList(1, 20, true, hotListView, hotItems, hotAdapter, "replynum");
					}
				}
			}
		});
		
		this.latestListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int whichSrc) {
				// whichSrc from the list is passed on as the page size.
				loadPaiList(page, whichSrc, false, latestListView, latestItems, latestAdapter, "dateline");
			}
			
			@Override
			public void onLoadMore(int page, int whichSrc) {
				loadPaiList(page, whichSrc, false, latestListView, latestItems, latestAdapter, "dateline");
			}
			
			@Override
			public void onItemPress(int whichSrc) {
				
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		this.hotListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int whichSrc) {
				loadPaiList(page, whichSrc, false, hotListView, hotItems, hotAdapter, "replynum");
			}
			
			@Override
			public void onLoadMore(int page, int whichSrc) {
				loadPaiList(page, whichSrc, false, hotListView, hotItems, hotAdapter, "replynum");
			}
			
			@Override
			public void onItemPress(int whichSrc) {
				
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		// Runs after every listener is in place, so any callback the factory makes for the first
		// page is handled.
		tabFactory.showPage(0);
		
	}
	
	
	/**
	 * 菜被点击后的处理类
	 */
	private class PaiItemClickListener implements RefreshListView.OnItemDoubleClickListener{
		
		private ArrayList<PaiItemData> items;
		private PaiListAdapter2 adapter;
		public PaiItemClickListener(ArrayList<PaiItemData> items, PaiListAdapter2 adapter) {
			this.items = items;
			this.adapter = adapter;
		}
		
		@Override
		public boolean onItemLongClick(int position) {
			if (!UserSession.isLogin()) {
				final Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			} else {
				// Concatenating with "" compares islike as text whatever its type, so the value 1
				// or "1" both skip the like.
				if(!"1".equals(""+items.get(position).islike)) {
					if (PaiDetailsActivity.likePai(activity, items.get(position).id)) {
						adapter.setLiked(position);
					}
				}
			}
			return false;
		}
		
		@Override
		public void onItemClick(int position) {
			Intent intent = new Intent(activity, PaiDetailsActivity.class);	
			intent.putExtra("pai_id", items.get(position).id);
			if (MSCApp.positionRecorder != null) {
				// Records position under this activity's name when a recorder is set.
				MSCApp.positionRecorder.record("UserPaiActivity", position);
			}
			selectedPosition = position;
			selectedTab = tabFactory.getCurrentPage();
			// The request code 10001 is the one onActivityResult checks before removing a deleted
			// row.
			startActivityForResult(intent, 10001);
		}
		
	}
	
	/**
	 * Page 1 clears the list first. An empty first page shows the empty message and returns before
	 * setListCount, while later pages append. A null result is routed to onFailure(-99).
	 */
	@SuppressWarnings("unchecked")
	public void loadPaiList(int page, int pageSize, boolean showProgress, final RefreshListView refreshListView, final ArrayList<PaiItemData> items, final PaiListAdapter2 adapter, final String orderBy) {	
		if (showProgress) {
			showLoadingView(STATE_LOADING);
		}
		ApiClient.getUserPaiList(activity, uid, String.valueOf(page), String.valueOf(pageSize), orderBy, new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				ArrayList<PaiItemData> result = (ArrayList<PaiItemData>) obj;
				if (result == null) {
					onFailure(-99);
				}
				else {
					// The loading view is hidden only when this call showed it.
					if (showProgress) {
						hideLoadingView();
					}
		
					if(page == 1) {
						items.clear();
						if(result.isEmpty()){
							adapter.notifyDataSetChanged();
							refreshListView.setPageResult(0, "这里还是空的哦~");
							return;
						}
					}
					
					items.addAll(result);
					adapter.notifyDataSetChanged();
					// Reports only the size of this page, for example 20 after a full page.
					refreshListView.setListCount(result.size());
				}
			}

			@Override
			public void onFailure(int errorNo) {
				// Calls that showed the loading view replace the page with a failure message;
				// refresh and load-more calls only mark the list load as failed.
				if (showProgress) {
					hideLoadingView();
					refreshListView.setPageResult(0, "加载失败");
				}
				else {
					refreshListView.loadFailed();
				}
			}
		});
	}
	
	public void initTitleBar() {
		
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftBackBtn = (ImageView) findViewById(R.id.base_banner_back_left);
		
		leftBackBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		leftBackBtn.setOnClickListener(this);
		
		// The title switches to the own-posts wording when the shown uid matches the logged-in
		// uid.
		if (UserSession.getUid().equals(uid)) {
			titleView.setText("我的话题");
		}
		else {
			titleView.setText("Ta的话题");
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	/**
	 * Example: tapping row 3 in the hot tab and getting RESULT_OK with is_delete_successed true
	 * removes hotItems index 3 and refreshes that adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(resultCode == RESULT_OK){
			if(requestCode == 10001 && intent != null){
				boolean isSuc = intent.getBooleanExtra("is_delete_successed", false);
				if(isSuc){
					if(selectedTab == 0){
						latestItems.remove(selectedPosition);
						latestAdapter.notifyDataSetChanged();
					}else if(selectedTab == 1){
						hotItems.remove(selectedPosition);
						hotAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	@Override
	public void onClick(android.view.View v) {
		if (v.getId() == R.id.base_banner_back_left) {
			finish();
		}
		
	};
	
	/**
	 * Finishes only when the factory reports 0 from getCurrentItemOnDown; otherwise back does
	 * nothing here.
	 */
	@Override
	public void onBackAction() {
		if(tabFactory.getCurrentItemOnDown() == 0){
			this.finish();
		}
	};
	
}
