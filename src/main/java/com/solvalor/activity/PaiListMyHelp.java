/*
 * Shows the current user's feedback pais in a pull-to-refresh list with user info hidden on rows,
 * and opens a pai's details on tap. The adapter is bound to the pais list in onCreate before any
 * data arrives, and onCreate then starts the first load through onRefresh(1, 20). Both refresh and
 * load-more call loadHelp, which sends only the page number, so the page size is never used.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.ResultCallback;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

public class PaiListMyHelp extends BaseActivity implements OnRefreshListener {
	private boolean firstLoad = true;
	private RefreshListView listView;
	private PaiListAdapter2 adapter;
	/**
	 * Created along with the field so the adapter can be bound at once; results are added to this
	 * same list.
	 */
	private ArrayList<PaiItemData> pais = new ArrayList<PaiItemData>();
	private BaseActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		activity = this;
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		adapter = new PaiListAdapter2(this, pais, false,false,false,false);
		adapter.setShowUserInfo(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are subtracted so the position indexes pais; with one header,
				// position 1 opens pais.get(0), and header taps are ignored.
				int realpos = position - listView.getHeaderViewsCount() - 0;
				if (realpos < 0 || realpos >= pais.size())
					return;
				Intent intent = new Intent(activity, PaiDetailsActivity.class);
				intent.putExtra("pai_id", pais.get(realpos).id);
				startActivity(intent);
			}
		});
		onRefresh(1, 20);
	}

	protected boolean initBanner() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("我的反馈");
		View backLeftView = findViewById(R.id.base_banner_back_left);
		backLeftView.setVisibility(View.VISIBLE);
		backLeftView.setOnClickListener(this);
		return true;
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
	public void onRefresh(int page, int pagesize) {
		loadHelp(page);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onLoadMore(int page, int pagesize) {
		loadHelp(page);

	}

	private void loadHelp(final int page) {
		if (firstLoad) {
			showStateView(STATE_LOADING);
		}
		com.solvalor.core.ApiClient.getMyHelpPais(this, page,
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						ArrayList<PaiItemData> list = (ArrayList<PaiItemData>) result;
						// A null result is handled as a failure with code -98, so it takes the
						// same error path.
						if (list == null) {
							onFailure(-98);
							return;
						}
						// Only the first success hides the loading view; later ones just change
						// the rows.
						if (firstLoad) {
							firstLoad = false;
							hideStateView();
						}
						// Page 1 replaces the rows and other pages append, so a refresh does not
						// stack on old rows.
						if(page == 1)
						{
							pais.clear();
						}
						pais.addAll(list);
						adapter.notifyDataSetChanged();
						listView.setListCount(list.size());
					}

					@Override
					public void onFailure(int errorCode) {
						// A failed first load shows "加载失败" as the list's page result; later
						// failures tell the list the load failed.
						if (firstLoad) {
							hideStateView();
							listView.setPageResult(0, "加载失败");
						} else {
							listView.loadFailed();
						}
					}
				});

	}

	@Override
	public void onItemPress(int position) {

	}
}
