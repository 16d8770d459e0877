/*
 * Lists the pais for one tip or tag, taken from the "tipId", "title" and "tagid" intent extras,
 * and lets the user open a pai by double click or like it by long press. initViews reads the
 * extras, titles the screen and starts the first load, and onRefresh and onLoadMore call the same
 * loadPais. Before details open, the row position is written to the shared MSCApp.paiDetailState,
 * and onResume reads that state back to mark the row liked or unliked. titleView is assigned in
 * initBanner, so that has to run before initViews sets the title.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListView.OnItemDoubleClickListener;
import com.solvalor.widget.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

public class PaiListByTipsActivity extends BaseActivity implements
		OnRefreshListener {
	private ArrayList<PaiItemData> pais;
	private String tipId;
	private RefreshListView listView;
	private PaiListAdapter2 adapter;
	private boolean firstLoad = true;
	private String tipTitle;
	private String tagId;
	private TextView titleView;
	/**
	 * Holds this activity for building intents in onClick.
	 */
	private Activity activity = null;
	/**
	 * Sent with every load; it stays empty unless the tip id equals the literal "fromType", in
	 * which case it carries the title.
	 */
	private String fromTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.lay_pai_list_bytip);
		initViews();
	}

	public void initViews() {
		listView = (RefreshListView) findViewById(R.id.lay_pai_list_bytip_listview);
		listView.setOnRefreshListener(this);
		tipId = getIntent().getStringExtra("tipId");
		tipTitle = getIntent().getStringExtra("title");
		tagId = getIntent().getStringExtra("tagid");
		// Loads when either the tip id or the title is present; only when both are empty does it
		// return early, which also leaves the double-click listener unset.
		if (!(StringUtils.isEmpty(tipId) && StringUtils.isEmpty(tipTitle))) {
			if ("fromType".equals(tipId)) {
				fromTitle = tipTitle;
			}
			titleView.setText("#" + tipTitle + "#");
			loadPais(1, 20);
		} else {
			return;
		}
				listView.setOnItemDoubleClickListener(new OnItemDoubleClickListener() {
					@Override
					public void onItemClick(int position) {
							Intent intent = new Intent(PaiListByTipsActivity.this,
									PaiDetailsActivity.class);
							// The position is used as given to index pais, with no header
							// adjustment.
							intent.putExtra("pai_id", pais.get(position).id);
							if(MSCApp.paiDetailState != null)
								MSCApp.paiDetailState.record("PaiListByTipsActivity", position);
							startActivity(intent);
						}
	
					@Override
					public boolean onItemLongClick(int position) {
						if (UserSession.isLogin()) {
							// islike is compared as text, so only a value that prints as "1"
							// counts as already liked, and such a row is left unchanged.
							if (!("1".equals(pais.get(position).islike + ""))) {
								// The row is marked liked only when likePai reports success.
								if(PaiDetailsActivity.likePai(PaiListByTipsActivity.this,pais.get(position).id))
								{
									adapter.markLiked(position);
								}
							}//取消赞的处理需要写在这里
						} else {
							Intent intent = new Intent(PaiListByTipsActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
						return false;
					} 
	
				});	
	}

	public void loadPais(final int page, int pagesize) {
		if (firstLoad)
			showStateView(STATE_LOADING);
		com.solvalor.core.ApiClient.getPaiListByTip(PaiListByTipsActivity.this, tipId, fromTitle,UserSession.getUid(),
				page + "", pagesize + "", tagId, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						ArrayList<PaiItemData> pailist = (ArrayList<PaiItemData>) result;
						// The first result builds the adapter over a fresh list and hides the
						// loading view, even when the result is empty.
						if (firstLoad) {
							pais = new ArrayList<PaiItemData>();
							adapter = new PaiListAdapter2(
									PaiListByTipsActivity.this, pais, false,false);
							listView.setAdapter(adapter);
							firstLoad = false;
							hideStateView();
						} else {
							// A page-1 result after the first load is a refresh and replaces the
							// rows; other pages append.
							if(page == 1)
								pais.clear();
						}
						pais.addAll(pailist);
						adapter.notifyDataSetChanged();
						listView.setListCount(pailist.size());
					}

					@Override
					public void onFailure(int errorcode) {
						hideStateView();
						// Only a failed first load shows the error view with a retry of the same
						// page; later failures just end the list's refresh state.
						if (firstLoad)
							showErrorView(STATE_ERROR, new OnClickListener() {

								@Override
								public void onClick(View v) {
									hideStateView();
									loadPais(page, pagesize);
								}
							});
						else{
							adapter.notifyDataSetChanged();
							listView.refreshComplete();
						}
					}
				});

	}

	protected boolean initBanner() {
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);
		ImageView backleftview = (ImageView) findViewById(R.id.base_banner_back_left);
		backleftview.setVisibility(View.VISIBLE);
		backleftview.setOnClickListener(this);
		TextView rightTextView = (TextView) findViewById(R.id.base_banner_text_right);
		rightTextView.setTextSize(16);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("回首页");
		rightTextView.setOnClickListener(this);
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
		case R.id.base_banner_text_right:
			// Opens MainActivity, broadcasts the receiver's intent for code 14, then closes this
			// screen.
			activity.startActivity(new Intent(activity, MainActivity.class));
			sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(14));
			finish();
			break;
		case R.id.lay_pai_list_bytip_uploadpai:
			if (UserSession.isLogin()) {
				Intent intent = new Intent(activity, PaiUpLoad.class);
				// The tip title goes along as the "tag" extra only when it is non-empty;
				// logged-out users are sent to login instead.
				if (!StringUtils.isEmpty(tipTitle))
					intent.putExtra("tag", tipTitle);
				startActivity(intent);
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int page, int pagesize) {
		loadPais(page, pagesize);

	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onLoadMore(int page, int pagesize) {
		loadPais(page, pagesize);
	}

	@Override
	public void onItemPress(int position) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies like state only when the shared record came from this activity and the adapter
		// exists, using the position recorded when the row was opened.
		if (MSCApp.paiDetailState != null && adapter!= null && MSCApp.paiDetailState.getSource()
				.equals("PaiListByTipsActivity")) {
			if (MSCApp.paiDetailState.getLikedFlag() == 1) {
				adapter.markLiked(MSCApp.paiDetailState.getPosition());
			}
			if (MSCApp.paiDetailState.getUnlikedFlag() == 1) {
				adapter.markUnliked(MSCApp.paiDetailState.getPosition());
			}
		}
		// Redraws the rows on every resume once the adapter exists.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
