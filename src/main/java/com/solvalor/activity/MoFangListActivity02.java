/*
 * Shows the topic list in a RefreshListView fed by the "mofang_mofangList" request. onCreate loads
 * page 1 with 20 rows, and both pull-to-refresh and load-more go through load, which fills the
 * items list that the adapter reads. Page 1 replaces the list and later pages append to it. The
 * static addFavorite is called by other screens with their own Activity and reports back through
 * ResultCallback.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solvalor.adapter.MofangListAdapter;
import com.solvalor.bean.MofangItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/** All topics (mofang), page by page; a tap opens the topic. Also likes a topic for the other screens. */
public class MoFangListActivity02 extends BaseActivity implements RefreshListView.OnRefreshListener {

	/** The answer of addFavorite: code "1" when it was added, and the message to show. */
	public interface ResultCallback {
		void onResult(String code, String message);
	}

	/**
	 * Adds nothing to ResultCallback, so addFavorite accepts either type.
	 */
	public interface FavoriteCallback extends ResultCallback {
	}

	private RefreshListView listView;
	/**
	 * The adapter gets this same list, so it is changed in place and each change is followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<MofangItemData> items = new ArrayList<MofangItemData>();
	private MofangListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = RefreshListView.create(this);
		adapter = new MofangListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header views of RefreshListView; e.g. with one
				// header, position 3 is items index 2. Taps on headers or footers give an index
				// outside items and are ignored.
				int row = position - listView.getHeaderViewsCount();
				if (row < 0 || row >= items.size())
					return;
				Intent intent = new Intent(MoFangListActivity02.this, MofangDetailsActivity02.class);
				intent.putExtra("mfid", items.get(row).mfid);
				startActivity(intent);
			}
		});
		setContentView(listView);
		// The loading state covers the screen until the first answer, and onSuccess hides it.
		showLoading(STATE_LOADING);
		onRefresh(1, 20);
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		load(page, pageSize);
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		load(page, pageSize);
	}

	private void load(final int page, int pageSize) {
		ApiClient.post(this, "mofang_mofangList", new Object[] { "pageindex", String.valueOf(page), "pagesize",
				String.valueOf(pageSize) }, ApiClient.LIST, MofangItemData.class, new com.solvalor.core.ResultCallback() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(Object result) {
						hideLoading();
						ArrayList<MofangItemData> data = (ArrayList<MofangItemData>) result;
						// The list is cleared only for page 1, so later pages append and a failed
						// page keeps the rows already shown.
						if (page == 1)
							items.clear();
						if (data != null)
							items.addAll(data);
						adapter.notifyDataSetChanged();
						// Passes the number of rows this page brought, or 0 when the answer had
						// none; the empty text is given only when no rows are shown at all.
						listView.setPageResult(data == null ? 0 : data.size(), items.isEmpty() ? "暂无专题" : null);
					}

					@Override
					public void onFailure(int error) {
						showErrorView(STATE_ERROR, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading(STATE_LOADING);
								// Retry asks for the same page again, with 20 rows.
								load(page, 20);
							}
						});
						listView.loadFailed();
					}
				});
	}

	/**
	 * Likes the topic for the signed-in user (a signed-out user is sent to login); islike "1"
	 * means it is liked already and nothing is sent.
	 */
	public static void addFavorite(String islike, Activity activity, String mofangId, final ResultCallback callback) {
		// A signed-out user gets the login screen, and the callback is not called.
		if (!UserSession.isLogin()) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		// When the topic is already liked or there is no topic id, this answers "0" without
		// sending a request.
		if ("1".equals(islike) || StringUtils.isEmpty(mofangId)) {
			callback.onResult("0", "已经喜欢过该专题");
			return;
		}
		ApiClient.post(activity, "mofang_addMofangLike", new Object[] { "mfid", mofangId, "uid", UserSession.getUid() },
				ApiClient.DATA, null, new com.solvalor.core.ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						callback.onResult("1", "喜欢成功");
					}

					@Override
					public void onFailure(int error) {
						callback.onResult("0", "操作失败，请稍后再试");
					}
				});
	}
}
