/*
 * Shows one event's works of a single type, "recipe" or "pai", as a list paged 20 at a time.
 * setData must be called before initView, which builds the adapter for that type and loads page 1.
 * Refresh and load-more both reload through loadWorksPage with the page number the list supplies.
 * Tapping an item opens RecipeDetailActivity or PaiDetailsActivity for that item's id.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.adapter.PaiListAdapter;
import com.solvalor.adapter.RecipeListAdapter;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.widget.RefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailsListFragment extends BaseFragment {

	private RefreshListView listView;
	private RecipeListAdapter recipeAdapter;
	private PaiListAdapter paiAdapter;
	/**
	 * Must be non-null, as initView compares it with equals. Only "recipe" or "pai" produce a
	 * list; any other value leaves the list without an adapter and loads nothing.
	 */
	private String workType;

	private BaseActivity activity;
	private EventDetailInfo eventDetail;

	@Override
	public int getLayoutId() {
		return R.layout.lay_listview_home;
	}

	@Override
	public void initView(View rootView, Bundle savedInstanceState) {
		listView = (RefreshListView) rootView.findViewById(R.id.home_listview_id);
		listView.setHasScrollToTopView(false);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh(int page, int pageSize) {
				loadWorksPage(page);
			}

			@Override
			public void onLoadMore(int page, int pageSize) {
				loadWorksPage(page);
			}

			@Override
			public void onItemPress(int position) {
				// nothing
			}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

			@Override
			public void onItemClick(int position) {
				// The adapter read here matches workType. Recipe ids are parsed into an int, so
				// they must be numeric strings.
				if (workType.equals("recipe")) {
					Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
					intent.putExtra("id", Integer.parseInt(recipeAdapter.getItemData(position).id));
					intent.putExtra("title", recipeAdapter.getItemData(position).title);
					startActivity(intent);
				} else if (workType.equals("pai")) {
					Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
					intent.putExtra("pai_id", paiAdapter.getItemData(position).id);
					startActivity(intent);
				}
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});

		if (workType.equals("recipe")) {
			recipeAdapter = new RecipeListAdapter(null, activity);
			listView.setAdapter(recipeAdapter);
			loadWorksPage(1);
		} else if (workType.equals("pai")) {
			paiAdapter = new PaiListAdapter(activity, null);
			listView.setAdapter(paiAdapter);
			loadWorksPage(1);
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Call this before the fragment's view is created, since initView and every request read these
	 * fields.
	 */
	public void setData(BaseActivity activity, EventDetailInfo eventDetail, String worktype) {
		this.activity = activity;
		this.eventDetail = eventDetail;
		this.workType = worktype;

	}

	private void loadWorksPage(final int page) {

		// Requests pages of "20" for the stored workType; the response array sits under
		// "event_getEventItemWorkTypeList".
		ApiClient.getEventWorkList(getActivity(), eventDetail.id, workType, String.valueOf(page), "20",
				new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				final JSONObject jsonOb;
				try {
					jsonOb = new JSONObject(obj.toString());
					if (workType.equals("pai")) {
						Type type = new TypeToken<ArrayList<PaiItemData>>() {
						}.getType();
						ArrayList<PaiItemData> listData = JsonUtils.fromJson(
								jsonOb.getString("event_getEventItemWorkTypeList"), type);
						// A missing list becomes an empty page, so the adapter still gets this
						// page and the list a count of zero.
						if (listData == null) {
							listData = new ArrayList<PaiItemData>();
						}
						paiAdapter.setPageData(page, listData);
						listView.setPageResult(listData.size(), " ");
					} else if (workType.equals("recipe")) {
						Type typeRecipe = new TypeToken<ArrayList<RecipeItemData>>() {
						}.getType();
						ArrayList<RecipeItemData> listData = JsonUtils.fromJson(
								jsonOb.getString("event_getEventItemWorkTypeList"), typeRecipe);
						if (listData == null) {
							listData = new ArrayList<RecipeItemData>();
						}
						recipeAdapter.setPageData(page, listData);

						listView.setPageResult(listData.size(), " ");
					}
				} catch (JSONException e) {
					// A malformed response marks the load as failed on the list.
					e.printStackTrace();
					listView.loadFailed();
				}
			}

			@Override
			public void onFailure(int status) {
				// A failing page 1 request leaves the list unchanged.
				if (page > 1) {
					// 说明是上拉加载更多
					listView.loadFailed();
				}
			}
		});

	}
}
