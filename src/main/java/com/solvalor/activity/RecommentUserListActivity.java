/*
 * Shows a paged, pull-to-refresh list of recommended users. The screen title comes from the
 * "title" extra, and the "index" extra is sent to the server as the list type. Both the refresh
 * and load-more callbacks end in loadUsers, which fetches one page. It replaces the list on page
 * 1, appends on other pages, and reports the page size back to the list. Full-screen loading and
 * error views are used only until the first successful load; later failures show a toast and the
 * loading footer. Tapping a row opens that user's profile.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.UserListAdapter;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 推荐给你的人
 */
public class RecommentUserListActivity extends BaseActivity implements RefreshListView.OnRefreshListener{
	private RefreshListView listView;
	private UserListAdapter adapter;
	/**
	 * Stays true until the first successful load, then remains false for the rest of the activity.
	 */
	private boolean showLoadingDialog = true;
	private ArrayList<UserInfoData> users = new ArrayList<UserInfoData>();

	private Activity activity;
	private String title;
	private String listType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.lay_listview_home);
		this.title = getIntent().getStringExtra("title");
		listType = getIntent().getStringExtra("index");
		setupBanner();
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(RecommentUserListActivity.this);
		// The "case6" and "case7" list types can't be pulled to refresh.
		if(!StringUtils.isEmpty(listType) && (listType.equals("case6") || listType.equals("case7"))){
			listView.disablePullRefresh();
		}
		adapter = new UserListAdapter(this, users, listView, true);
		adapter.setRecommendMode(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Header rows count in the list position, so they are subtracted; for example,
				// with one header a tap at position 3 opens users[2].
				position -= listView.getHeaderViewsCount();
				if (position < 0 || position >= users.size()) {
					return;
				}
				Intent intent=new Intent(activity, UserCenterActivity.class);
				intent.putExtra("uid",users.get(position).uid);
				startActivity(intent);

			}
		});
		// The first load asks for page 1 with 20 users.
		onRefresh(1,20);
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
	public boolean interceptLoadMore() {
		return false;
	}
	@Override
	protected boolean hasTitleBar() {
		return true;
	}
	@Override
	public void onTitleBack() {
		finish();
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		loadUsers(page, pageSize);
	}
	@Override
	public void onLoadMore(int totalItemsCount, int pageSize) {
		// RefreshListView hands the next page number in this slot (2 after the first page).
		// loadUsers clears the list only when this value is 1.
		loadUsers(totalItemsCount, pageSize);
	}
	@Override
	public void onListCountChanged(int totalItemsCount) {
	}

	public void setupBanner() {
		TextView mCustomTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView leftIcon = (ImageView) findViewById(R.id.base_banner_back_left);
		leftIcon.setVisibility(View.VISIBLE);
		mCustomTitle.setVisibility(View.VISIBLE);
		if (StringUtils.isEmpty(title)){
			mCustomTitle.setText("推荐的人");
		}else{
			mCustomTitle.setText(title);
		}
		// 左上角图标点击返回
		leftIcon.setOnClickListener(this);
	}
	/**
	 * 加载用户
	 */
	private void loadUsers(final int page, final int pageSize) {
		if (showLoadingDialog) {
			showLoadingView(STATE_LOADING);
		}
		ApiClient.getRecommendUsers(activity, page + "", pageSize + "", listType, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {

				// A null result counts as a failure, with code -99 routed to onFailure.
				final ArrayList<UserInfoData> data = (ArrayList<UserInfoData>) result;

				if (data == null) {
					onFailure(-99);
					return;
				}
				if (showLoadingDialog) {
					hideLoadingView();
					showLoadingDialog = false;
				}
				// Page 1 replaces the list, and any later page appends to it.
				if (page == 1) {
					users.clear();
				}
				users.addAll(data);
				adapter.notifyDataSetChanged();
				// Passes the number of users in this page, not the running total.
				listView.setListCount(data.size());
			}

			@Override
			public void onFailure(int errorCode) {

				if (showLoadingDialog) {
					// The retry reloads the same page with the same page size.
					showErrorView(STATE_ERROR,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadUsers(page, pageSize);
								}
							});

				} else {

					UiUtils.showToast(activity, "加载失败");
					listView.showLoadingFooter();
				}
			}
		});
	}
}
