/*
 * Lists events in a paged RecyclerViewEx, loading 20 per request from the event list endpoint.
 * Both pull-to-refresh and load-more go through loadPage with the page index RecyclerViewEx
 * supplies.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.ActivityListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.ActivityListModle;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动列表
 *
 */

public class ActivityListActivity extends MscBaseActivity {

	private ActivityListAdapter adapter;
	private RecyclerViewEx recyclerView;
	/**
	 * Controls the full-screen loading for the first request only. It clears on either success or
	 * failure.
	 */
	private boolean firstLoad = true;
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();

	/**
	 * Page 1 replaces the adapter data and later pages append. A failed first load hides the
	 * progress and shows the error as a toast. Every failure ends the refresh as unsuccessful.
	 */
	private void loadPage(final int pageIndex) {
		if (firstLoad) {
			showLoading();
		}

		requestParams.clear();
		requestParams.put("pageindex", pageIndex);
		requestParams.put("pagesize", 20);

		MscHttp.postMap(activity, "event_getEventShowAllList", requestParams, new ResponseCallback() {

			@Override
			public void onFailure(String errorInfo, int errorNum) {
				if (firstLoad) {
					hideProgress();
					firstLoad = false;
					ToastUtil.showToast(activity, errorInfo);
				}
				recyclerView.finishRefreshAndLoad(false, false);
			}

			@Override
			public void onSuccess(String content) {
				List<ActivityListModle> data = null;

				data = com.alibaba.fastjson.JSON.parseArray(content, ActivityListModle.class);
				// A null parse counts as an empty page, so the refresh ends reporting no items
				// rather than failing.
				if (data == null) {
					data = new ArrayList<>();
				}

				if (firstLoad) {
					firstLoad = false;
					hideProgress();
				}

				recyclerView.finishRefreshAndLoad(true, data.isEmpty());
				if (pageIndex == 1) {
					adapter.replaceData(data);
				} else {
					adapter.addData(data);
				}
			}
		});

	}

	/**
	 * Returns false without launching when context is null.
	 */
	public static boolean start(Context context) {
		if (context == null) {
			return false;
		}
		context.startActivity(new Intent(context, ActivityListActivity.class));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_recyclerviewex);
		setBannerTitle("");
		recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
		adapter = new ActivityListAdapter(activity);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int currentPageIndex) {
				loadPage(currentPageIndex);
			}
			@Override
			public void loadMore(int currentPageIndex) {
				loadPage(currentPageIndex);
			}
		});
		// Starts the first load through the refresh listener.
		recyclerView.forceRefresh();
	}
}
