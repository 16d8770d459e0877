/*
 * Shows one user's recipes, chosen by the "uid" extra, in two tabs: the first ordered by
 * "dateline" and the second by "collnum". Each tab has its own RefreshListView, item list and
 * RecipeAdapter. Every list gets a search header, plus a tip header when the logged-in user owns
 * the recipes, and row clicks subtract the header count before indexing the data. Checking a tab
 * reloads its first page behind the loading view; refresh and load-more call loadRecipes without
 * it, and results are merged into the shared lists in place.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class UserRecipeListActivity extends BaseActivity {
	
	/**
	 * Required: an empty value finishes the activity before setup.
	 */
	private String uid;
	private RefreshListView latestListView;
	private RefreshListView hotListView;
	private ArrayList<RecipeItemData> latestItems = new ArrayList<RecipeItemData>();
	private ArrayList<RecipeItemData> hotItems = new ArrayList<RecipeItemData>();
	private RecipeAdapter latestAdapter;
	private RecipeAdapter hotAdapter;
	private BaseActivity activity;
	
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	/**
	 * Assigned in hasTitleBar and rewritten by the tab listener, so hasTitleBar must have run
	 * before any tab is checked.
	 */
	private TextView titleView;
	
	@Override
	protected boolean hasTitleBar() {
		// Binding the title bar here means the back button click reaches onClick through this
		// activity.
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftBtn = (ImageView) findViewById(R.id.base_banner_back_left);
		titleView.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = this.getIntent().getStringExtra("uid");
		if(StringUtils.isEmpty(uid)){
			this.finish();
			return;
		}
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		this.setContentView(tabFactory.getContentView());

		activity = this;
		latestListView = tabFactory.createListView();
		hotListView = tabFactory.createListView();
		
		// Each list gets its own header instance, because one view cannot sit in two lists.
		latestListView.addHeaderView(createSearchHeader());
		hotListView.addHeaderView(createSearchHeader());
		
		// Only owners get the tip header, so the header count can differ between owner and
		// visitor, and the click handlers subtract it.
		if(UserSession.getUid().equals(uid)){
			latestListView.addHeaderView(createTipHeader());
			hotListView.addHeaderView(createTipHeader());
		}
		
		latestAdapter = new RecipeAdapter(activity, latestItems);
		latestAdapter.setUserMode(true);
		latestAdapter.setIsOwner(UserSession.getUid().equals(uid));
		hotAdapter = new RecipeAdapter(activity, hotItems);
		hotAdapter.setUserMode(true);
		hotAdapter.setIsOwner(UserSession.getUid().equals(uid));
		latestListView.setAdapter(latestAdapter);
		hotListView.setAdapter(hotAdapter);
		
		tabFactory.setTabTitles(new String[]{"最新菜谱", "最热菜谱"});
		tabFactory.addPage(latestListView);
		tabFactory.addPage(hotListView);
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			
			@Override
			public void onPageChecked(int position, boolean checked, int times) {
				// Both tabs set the same wording, which depends only on whether the viewer owns
				// the list.
				if (position == 0) {
					if(UserSession.getUid().equals(uid)){
						titleView.setText("我的菜谱");
					} else {
						titleView.setText("Ta的菜谱");
					}
					
				}
				else if (position == 1) {
					if(UserSession.getUid().equals(uid)){
						titleView.setText("我的菜谱");
					} else {
						titleView.setText("Ta的菜谱");
					}
				}
				
				if(times == 0){
					latestListView.hideScrollToTop();
				}
				if(times == 1){
					hotListView.hideScrollToTop();
				}
				
				// Checking a tab fetches its first 20 recipes with the loading view shown.
				if(checked){
					if(position == 0){
						loadRecipes(1, 20, true, "dateline", latestListView, latestItems, latestAdapter);
					}
					if(position == 1){
						loadRecipes(1, 20, true, "collnum", hotListView, hotItems, hotAdapter);
					}
				}
				
			}
		});
		latestListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Example: an owner list has 2 headers, so a tap at list position 2 opens
				// latestItems index 0. A tap on a header gives a negative index and is ignored, as
				// is any position past the data.
				position -= latestListView.getHeaderViewsCount();
				if(position < 0 || position >= latestItems.size()){
					return;
				}
				Intent intent = new Intent(activity, RecipeDetailActivity.class);
				// The id is held as a string but sent as an int extra, so it must be numeric.
				intent.putExtra("id", Integer.parseInt(latestItems.get(position).id));
				intent.putExtra("title", latestItems.get(position).title);
				startActivity(intent);
			}
			
		});
		
		hotListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				position -= hotListView.getHeaderViewsCount();
				if(position < 0 || position >= hotItems.size()){
					return;
				}
				Intent intent = new Intent(activity, RecipeDetailActivity.class);
				intent.putExtra("id", Integer.parseInt(hotItems.get(position).id));
				intent.putExtra("title", hotItems.get(position).title);
				startActivity(intent);
				
			}
			
		});
		
		this.latestListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(int page, int whichSrc) {
				// whichSrc from the list is passed on as the page size.
				loadRecipes(page, whichSrc, false, "dateline", latestListView, latestItems, latestAdapter);
			}
			
			@Override
			public void onLoadMore(int page, int whichSrc) {
				loadRecipes(page, whichSrc, false, "dateline", latestListView, latestItems, latestAdapter);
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
				loadRecipes(page, whichSrc, false, "collnum", hotListView, hotItems, hotAdapter);
			}
			
			@Override
			public void onLoadMore(int page, int whichSrc) {
				loadRecipes(page, whichSrc, false, "collnum", hotListView, hotItems, hotAdapter);
			}
			
			@Override
			public void onItemPress(int whichSrc) {
				
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		});
		
		tabFactory.showPage(0);
		
	}
	
	
	private View createSearchHeader(){
		
		View convertView = getLayoutInflater().inflate(R.layout.header_search_lay, null);
		
		View et = convertView.findViewById(R.id.header_search_et);
		et.setVisibility(View.GONE);
		
		View tv = convertView.findViewById(R.id.header_search_et_text);
		tv.setVisibility(View.VISIBLE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchUserRecipeActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("type", "my_recipe");
				startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private View createTipHeader(){
		
		TextView textView = new TextView(activity);
		
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(0xff999999);
		textView.setTextSize(14);
		// 8 dp becomes the vertical padding; the horizontal padding is doubled to 16 dp.
		int padding = UiUtils.dip2px(activity, 8.0F);
		textView.setPadding(padding * 2, padding, padding * 2, padding);
		textView.setText("“优” 标志表示您的这篇菜谱是优质菜谱，“红优” 比 “橙优” 的权重更大一些。");
		
		return textView;
	}
	
	
	/**
	 * Page 1 clears the list, and an empty first page shows the empty message and stops. Later
	 * pages append and report their size to the list. A null result goes to onFailure(-99). Unlike
	 * the post list, the loading view is hidden on every outcome.
	 */
	@SuppressWarnings("unchecked")
	public void loadRecipes(int page, int pageSize, final boolean showProgress, final String orderBy, final RefreshListView refreshListView, final ArrayList<RecipeItemData> items, final RecipeAdapter adapter) {
		
		if(showProgress){
			showLoadingView(STATE_LOADING);
		}
		
		// The "1" argument is sent unchanged on every call.
		ApiClient.getUserRecipes(this, uid, String.valueOf(page), String.valueOf(pageSize), "1", orderBy, new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				ArrayList<RecipeItemData> result = (ArrayList<RecipeItemData>) obj;
				if (result == null) {
					onFailure(-99);
				}
				else {
					hideLoadingView();
					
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
					refreshListView.setListCount(result.size());
				}
				
			}

			@Override
			public void onFailure(int errorNo) {
				hideLoadingView();
				// A call that showed the loading view replaces the page with a failure message;
				// refresh and load-more calls just mark the load as failed.
				if (showProgress) {
					refreshListView.setPageResult(0, "加载失败");
				}
				else {
					refreshListView.loadFailed();
				}
			}
		});
	}
	
	
	@Override
	public void onClick(android.view.View v) {
		if (v.getId() == R.id.base_banner_back_left) {
			this.finish();
		}
	};
	
	@Override
	public void onBackAction() {
		// Back finishes only when the factory reports 0 from getCurrentItemOnDown.
		if(tabFactory.getCurrentItemOnDown() == 0){
			this.finish();
		}
	};
	
}
