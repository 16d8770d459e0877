/*
 * Lists the menus that contain a given recipe, whose id comes from the "id" extra, paging 20 items
 * at a time from "recipe_getRecipeInCollect". Refresh and load-more both go through loadPage: page
 * 1 replaces the adapter's data and later pages append. The firstLoad flag chooses between
 * full-screen loading and reload views and the list's own indicators. Activity results are passed
 * on to the adapter.
 */
package com.valdadex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MenuListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏菜谱所在的菜单列表页
 */
public class MenuListFromRecipeDetail extends MscBaseActivity {
	private RecyclerViewEx recyclerView;
	private MenuListAdapter adapter;
	/**
	 * "id" and "pagesize" are set once in onCreate, and each loadPage overwrites only "pageindex".
	 */
	private HashMap<String, Object> params = new HashMap<>();
	/**
	 * Stays true until the first successful response, so a failed first load keeps offering the
	 * full-screen reload.
	 */
	private boolean firstLoad = true;

	private void loadPage(int pindex) {
		if (firstLoad) {
			showLoading();
		}
		params.put("pageindex", pindex);
		MscHttp.postMap(activity, "recipe_getRecipeInCollect", params, new ResponseCallback() {
			@Override
			public void onFailure(String msg, int tag) {
				if (firstLoad) {
					// The reload retries the same page number that failed.
					showReload(v -> loadPage(pindex));
				} else {
					recyclerView.finishRefreshAndLoad(false, false);
				}
			}

			@Override
			public void onSuccess(String msg) {
				List<MenuListModle> datas = com.alibaba.fastjson.JSON.parseArray(msg, MenuListModle.class);
				if (datas == null) {
					datas = new ArrayList<>();
				}
				if (firstLoad) {
					firstLoad = false;
					hideProgress();
				}
				if (pindex == 1) {
					adapter.replaceData(datas);
				} else {
					adapter.addData(datas);
				}
				// The second argument reports whether this page came back empty, including when
				// the response parsed to null.
				recyclerView.finishRefreshAndLoad(true, datas.isEmpty());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (adapter != null) {
			adapter.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_recyclerviewex);
		setBannerTitle("被收藏到菜单");
		String id = getIntent().getStringExtra("id");
		params.put("id", id);
		params.put("pagesize", 20);
		recyclerView = findViewById(R.id.lay_recyclerview);
		adapter = new MenuListAdapter(activity);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void loadMore(int pindex) {
				loadPage(pindex);
			}

			@Override
			public void refresh(int pindex) {
				loadPage(pindex);
			}
		});
		// Starts the first load through the refresh listener, which calls loadPage with the page
		// number supplied by the list.
		recyclerView.forceRefresh();
	}
}
