/*
 * Shows the users who liked one pai, identified by the "paiid" intent extra, in a pull-to-refresh
 * list, and opens a user's center page when a row is tapped. onCreate wires the list and requests
 * page 1 with 20 items, and refresh and load-more both go through loadUsers. The firstLoad flag
 * decides whether a result builds the adapter and hides the loading view, or only updates the list
 * that already exists.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.SearchUserAdapter;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

public class PaiLikeUserListActivity extends BaseActivity implements OnRefreshListener {
	protected boolean initBanner() {
		return true;
	}

	private RefreshListView listView;
	private ArrayList<UserInfoData> users;
	private String paiId;
	private SearchUserAdapter adapter;
	/**
	 * Stays true until the first non-empty result arrives; an empty first result leaves it true,
	 * so the next result is again treated as the first.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		initTitle();
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		paiId = getIntent().getStringExtra("paiid");
		// With no pai id nothing is requested and the list stays blank.
		if(!StringUtils.isEmpty(paiId))
		loadUsers(1,20);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are subtracted so the position indexes users; with one header,
				// tapping position 3 opens users.get(2), and header taps give a negative index and
				// return early.
				int realpos = position - listView.getHeaderViewsCount() - 0;
				if (realpos < 0 || realpos >= users.size())
					return;
				Intent intent = new Intent(PaiLikeUserListActivity.this, UserCenterActivity.class);
				intent.putExtra("uid", users.get(realpos).uid);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onRefresh(int page, int pagesize) {
		loadUsers(page, pagesize);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onLoadMore(int page, int pagesize) {
		loadUsers(page, pagesize);

	}

	public void loadUsers(final int page, int pagesize) {
		if (firstLoad)
			showStateView(STATE_LOADING);
		com.solvalor.core.ApiClient.getPaiLikeUsers(PaiLikeUserListActivity.this,paiId, page + "", pagesize + "",
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						ArrayList<UserInfoData> userlist = (ArrayList<UserInfoData>) result;
						if (firstLoad) {
							if (userlist.size() == 0) {
								listView.setVisibility(View.GONE);
								showStateView(STATE_EMPTY);
								setStateText("亲！没有找到相关用户呀～");
								return;
							} else {
								listView.setVisibility(View.VISIBLE);
							}
							// The adapter is built over this list once, so later results change
							// the same list and only need notifyDataSetChanged.
							users = new ArrayList<UserInfoData>();
							adapter = new SearchUserAdapter(PaiLikeUserListActivity.this, users);
							listView.setAdapter(adapter);
							firstLoad = false;
							hideStateView();
						} else {
							// A later page-1 result is a refresh and replaces the rows; other
							// pages append.
							if(page == 1)
								users.clear();
						}
						users.addAll(userlist);
						adapter.notifyDataSetChanged();
						// Tells the list view how many rows this page returned.
						listView.setListCount(userlist.size());
					}

					@Override
					public void onFailure(int errorcode) {
						hideStateView();
						// Every failure shows the error view, whether or not data was loaded
						// before; its retry repeats the same page and size.
						showErrorView(STATE_ERROR, new OnClickListener() {
							@Override
							public void onClick(View v) {
								hideStateView();
								loadUsers(page, pagesize);
							}
						});
					}
				});
	}

	public void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backleftview = (ImageView) findViewById(R.id.base_banner_back_left);
		backleftview.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("喜欢的人");
		// The back arrow's click goes to onClick below, which finishes the activity.
		backleftview.setOnClickListener(this);
	}

	@Override
	public void onBannerBack() {
		finish();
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

	@Override
	public void onItemPress(int position) {

	}

}
