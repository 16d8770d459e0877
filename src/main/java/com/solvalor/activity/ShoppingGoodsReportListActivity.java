/*
 * Lists the review posts for one product, whose id arrives as the "gid" extra, in a refreshable
 * list; the activity is its own refresh listener, and refresh and load-more both go to
 * loadReports. A firstLoad flag separates the first fetch, which uses a loading dialog, an empty
 * message and a full-screen retry, from later fetches, which work through the list view. Tapping a
 * row opens PaiDetailsActivity with that post's id.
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
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

/**
 *  商品评测列表
 *
 */
public class ShoppingGoodsReportListActivity extends BaseActivity implements OnRefreshListener{
	//前一个界面传递过来的
	private String goodsId;
	//评测列表
	private RefreshListView listView;
	private PaiListAdapter2 reportAdapter;
	private ArrayList<PaiItemData> reports = new ArrayList<PaiItemData>();
	//第一次加载
	private boolean firstLoad = true;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsId = getIntent().getStringExtra("gid");
		// Without a product id there is nothing to request, so the activity closes before any view
		// is built.
		if(StringUtils.isEmpty(goodsId)){
			finish();
			return;
		}
		setContentView(R.layout.lay_listview_home);//加载一个如同首页的listview
		initBanner();
		initList();
		// Starts the first fetch as page 1 with 20 items through the refresh callback.
		onRefresh(1, 20);
	}
	
	private void initList(){
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		
		reportAdapter = new PaiListAdapter2(this, reports, false, false);
		listView.setAdapter(reportAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are subtracted from the click position; positions outside the report
				// list are ignored.
				final int pos = position - listView.getHeaderViewsCount();
				if(pos < 0 || pos >= reports.size()){
					return;
				}
				// fix() is called on the selected item before its id is read into the intent.
				reports.get(pos).fix();
				Intent intent = new Intent(ShoppingGoodsReportListActivity.this,PaiDetailsActivity.class);
				intent.putExtra("pai_id", reports.get(pos).id);
				startActivity(intent);
			}
		});
	}
	private void initBanner() {
		TextView backText = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backImage = (ImageView) findViewById(R.id.base_banner_back_left);
		backImage.setVisibility(View.VISIBLE);
		backText.setVisibility(View.VISIBLE);
		backText.setText("评测");
	
		backImage.setOnClickListener(this);
	}
	/**获取评测列表*/
	private void loadReports(final int page, final int pageSize) {
		if(firstLoad){
			showLoadingDialog(STATE_LOADING);
		}
		ApiClient.getGoodsReports(this, 
				goodsId, String.valueOf(page), String.valueOf(pageSize),
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object data) {
						ArrayList<PaiItemData> list = (ArrayList<PaiItemData>) data;
						if(list == null){
							onFailure(99);
							return;
						}
						// Only the first successful fetch dismisses the dialog and checks for an
						// empty list; after that, an empty page 1 still clears the list and
						// reports a count of 0.
						if(firstLoad){
							dismissLoadingDialog();
							firstLoad = false;
							if(list.isEmpty()){
								listView.setPageResult(0, "这里还是空的哦~");
								return;
							}
						}
						
						if (page == 1) {
							reports.clear();
						}
						reports.addAll(list);
						// setListCount gets this page's size and runs before the adapter is
						// notified.
						listView.setListCount(list.size());
						reportAdapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(int errCode) {
						// Before any success, the error view retries the same page; later failures
						// only call showLoadingFooter on the list.
						if(firstLoad){
							showErrorView(STATE_ERROR,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadReports(page, pageSize);
										}
									});
						}else{
							listView.showLoadingFooter();
						}
					}
				});
	}
	
	@Override
	public void onRefresh(int page, int pageSize) {
		loadReports(page, pageSize);
	}
	@Override
	public void onLoadMore(int page, int pageSize) {
		loadReports(page, pageSize);
	}
	@Override
	public boolean hasMore() {
		return false;
	}
	@Override
	public void onItemPress(int position) {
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
	public void handleBack() {
		finish();
	}
}
