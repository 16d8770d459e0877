/*
 * Shows a paged, pull-to-refresh list of video recipes fetched through CommentApi and opens
 * RecipeDetailActivity for a tapped row. initList builds the list and adapter over the shared
 * recipes list, routes refresh and load-more to loadPage, then requests page 1. The loadPage
 * callback clears recipes on page 1, appends each page's results, and reports the page size back
 * to the list. firstPage decides whether loading and failure are shown full-screen or in the list
 * footer.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeItemAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity {
	
	private RefreshListView listView;
	private RecipeItemAdapter adapter;
	
	/**
	 * Backing list handed to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same instance.
	 */
	private ArrayList<RecipeItemData> recipes = new ArrayList<RecipeItemData>();
	
	private BaseActivity activity = null;
	
	/**
	 * Stays true until the first successful response; while true, loadPage shows the loading state
	 * and a failure replaces the page with a message.
	 */
	private boolean firstPage = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		initList();
	}
	
	private void initList(){
		listView = RefreshListView.create(activity); 
		setContentView(listView);
		adapter = new RecipeItemAdapter(activity, recipes);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the list's header rows, so with one header, position 3 maps to
				// recipes index 2; taps on headers or footers fall outside the range and are
				// ignored.
				int listPosition = position - listView.getHeaderViewsCount();
				if (listPosition<0 || listPosition>=recipes.size()) {
					return;
				}
				Intent videoIntent = new Intent(activity, RecipeDetailActivity.class);
				// The recipe id is held as a string and parsed here; a non-numeric id makes
				// Integer.parseInt throw NumberFormatException.
				videoIntent.putExtra("id", Integer.parseInt(recipes.get(listPosition).id));
				videoIntent.putExtra("title", recipes.get(listPosition).title);
				startActivity(videoIntent);
			}
		});

		// Refresh and load-more both just load the requested page; onSuccess replaces the contents
		// for page 1 and appends for later pages.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onLoadMore(int page, int count) {
				loadPage(page);
			}
			
			@Override
			public void onRefresh(int page,int count) {
				loadPage(page);
			}
			@Override
			public void onScrollToPage(int page) {
			}
			@Override
			public boolean isRefreshLocked() {
				return false;
			}
		});
		
		loadPage(1);
	}
	
	public void loadPage(final int page){
		if (firstPage) {
			showLoading(STATE_LOADING);
		}
		
		CommentApi.getVideoRecipes(this,String.valueOf(page), new ResultCallback(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				ArrayList<RecipeItemData> result = (ArrayList<RecipeItemData>) obj;
				// A null result goes through the failure path with status -99, so it is displayed
				// like any other failure.
				if (result == null) {
					onFailure(-99);
					return;
				}
				
				hideLoading();
				firstPage = false;
				
				if (page==1) {
					recipes.clear();
					
					// An empty first page shows the empty-list message and returns before
					// setListCount is called.
					if (result.isEmpty()) {
						adapter.notifyDataSetChanged();
						listView.setPageResult(0,
								"\u8fd9\u91cc\u8fd8\u662f\u7a7a\u7684\u54e6~");
						return;
					}
				}
				recipes.addAll(result);
				adapter.notifyDataSetChanged();
				
				// Only this page's size is passed, letting the list judge whether more pages may
				// follow.
				listView.setListCount(result.size());
			} 
			@Override 
			public void onFailure(int status) { 
				hideLoading();
				
				// Before any success, failure is shown as a page result; afterwards only the
				// load-more footer reports it, leaving loaded rows visible.
				if (firstPage) {
					listView.setPageResult(0, "\u52a0\u8f7d\u5931\u8d25");
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the banner title and back button; the button is routed to onClick, which finishes the
	 * activity.
	 */
	protected boolean setupTitleBar() {
		TextView titleView  = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("视频菜谱");
		ImageView leftBtn  = (ImageView) findViewById(R.id.base_banner_back_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}
}
