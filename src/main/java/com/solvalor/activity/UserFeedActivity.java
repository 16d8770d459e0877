/*
 * Shows the feed of the user given by the "uid" intent extra in a refreshable list, and acts as
 * that list's own refresh listener. onCreate closes the screen on an empty id, then setupView
 * wires the adapter over the shared feeds list, sets the title by comparing the id with the
 * logged-in user, and loads page 1 of 20 items. loadFeed replaces the list on page 1 and otherwise
 * merges a page, dropping entries already shown before appending the parsed page. firstLoad
 * decides whether the full-screen loading and error views are used.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.UserFeedAdapter;
import com.solvalor.bean.UserFeedData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新鲜事页面
 */
public class UserFeedActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

	private RefreshListView listView;
	private TextView titleView;
	private BaseActivity activity;
	private ArrayList<UserFeedData> feeds = new ArrayList<UserFeedData>();
	private UserFeedAdapter adapter = null;
	/**
	 * Sent to the API alongside userId; set to "uid" in onCreate.
	 */
	private String queryKey = "";
	/**
	 * True until the first successful response; while true, loading uses the full-screen indicator
	 * and a failure shows a retry error view.
	 */
	private boolean firstLoad=true;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_hot_pai);
		userId=getIntent().getStringExtra("uid");
		if(StringUtils.isEmpty(userId)){
			finish();
			return;
		}
		activity = this;
		queryKey = "uid";
		setupView();
	}

	public void setupView() {
		adapter = new UserFeedAdapter(activity, feeds);
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		// titleView is assigned only in initTitleBar, so that must have run before this line.
		if (UserSession.isLogin() && UserSession.getUid().equals(userId))
			titleView.setText("我的动态");
		else
			titleView.setText("TA的动态");
		onRefresh(1, 20);
	}

	public void loadFeed(final int page,final int number) {
		if (userId == null)	return;
		if(firstLoad)showLoading(STATE_LOADING);
		ApiClient.getUserFeeds(UserFeedActivity.this, userId, queryKey, String.valueOf(page),String.valueOf(number),new ResultCallback() {

			@Override
			public void onSuccess(Object t) {
				JSONArray arr=(JSONArray) t;
				if(firstLoad){
					firstLoad=false;
					hideLoading();
				}
				// Page 1 starts from an empty list; later pages first remove any existing feed
				// that indexOfFeed matches with an incoming entry, so a feed that comes back moves
				// to the end instead of showing twice.
				if (page == 1) {
					feeds.clear();
				} else {
					for (int i=0;i<arr.length();i++) {
						try {
							int j=UserFeedAdapter.indexOfFeed(arr.getJSONObject(i), feeds);
							if(j>=0)
								feeds.remove(j);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				feeds.addAll(UserFeedAdapter.parseFeedList(arr));
				adapter.notifyDataSetChanged();
				listView.setListCount(arr.length());
			}
			
			@Override
			public void onFailure(int statusCode) {
				// After the first success, a failure only refreshes the adapter and footer; before
				// it, an error view offers a retry of the same page and size.
				if (!firstLoad) {
					adapter.notifyDataSetChanged();
					listView.showLoadingFooter();
				} else {
					UserFeedActivity.this.showErrorView(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loadFeed(page, number);
						}
					});
				}
			}
		});
	}
	protected boolean initTitleBar() {
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		final ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);
		titleView.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		return true;
	}
	
	@Override
	public void onBackClick() {
		finish();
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
	public boolean hasMore() {
		return false;
	}

	/**
	 * Refresh and load-more both delegate to loadFeed; page 1 is what triggers replacement of the
	 * list.
	 */
	@Override
	public void onRefresh(int first, int number) {
		loadFeed(first, number);
	}

	@Override
	public void onLoadMore(int page, int number) {
		loadFeed(page, number);
	}

	@Override
	public void onItemPress(int position) {

	}
}
