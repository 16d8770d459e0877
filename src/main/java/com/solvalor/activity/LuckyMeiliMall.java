/*
 * Shows a list of items that can be exchanged for "gold" points. A header displays the user's gold
 * count or a login prompt. onCreate builds the header and list, then requests page 1 from
 * ApiClient.getMeiliMallList. Responses fill lotteryList, which LotteryAdapter renders through
 * ItemHolder. Broadcasts from the shared CenterBroadcastReceiver re-run the header's login check,
 * and tapping a row opens LuckyMeiliMallDetails for that item.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.EventLotteryIng;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class LuckyMeiliMall extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener {

	/**
	 * Holds this activity so anonymous listeners and the inner adapter and holder classes can use
	 * it as the Context for intents, API calls and image loading.
	 */
	private BaseActivity hostActivity;

	private RefreshListView listView;
	private View meiliLayout;
	private View loginLayout;
	private TextView numText;

	/**
	 * The same list instance is handed to LotteryAdapter, so loadData updates the rows by clearing
	 * or appending here and then calling notifyDataSetChanged.
	 */
	private ArrayList<EventLotteryIng> lotteryList;
	private LotteryAdapter lotteryAdapter;

	/**
	 * Stays true until the first successful response. While it is true, loading and errors use the
	 * full-screen loading and error views; after that, failures are reported through the list's
	 * loadFailed instead.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		hostActivity = this;

		initHeader();
		loadData(1);

		// Registers for broadcast actions 0 and 4; both reach onAction, which ignores the action
		// value and only refreshes the header.
		CenterBroadcastReceiver.requireInstance().addListener(
				0, this);
		CenterBroadcastReceiver.requireInstance().addListener(
				4, this);
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from both broadcast actions registered in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	private void initHeader() {
		View headerView = getLayoutInflater().inflate(
				R.layout.header_lucky_meili_mall, null);
		numText = (TextView) headerView
				.findViewById(R.id.header_lucky_meili_mall_num);
		meiliLayout = (View) headerView
				.findViewById(R.id.header_lucky_meili_mall_meili_lay);
		loginLayout = (View) headerView
				.findViewById(R.id.header_lucky_meili_mall_login_lay);
		// Uses the same login branch as onAction: the user's "gold" value is cast to String and
		// shown as the count, or the login layout replaces it.
		if (UserSession.isLogin()) {
			meiliLayout.setVisibility(View.VISIBLE);
			numText.setText((String) UserSession.getUserValue("gold"));
			loginLayout.setVisibility(View.GONE);
		} else {
			meiliLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}

		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		lotteryList = new ArrayList<EventLotteryIng>();
		lotteryAdapter = new LotteryAdapter(lotteryList);
		// The header occupies list position 0, so item-click positions are one ahead of
		// lotteryList indexes.
		listView.addHeaderView(headerView);
		listView.setAdapter(lotteryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts a list position to a lotteryList index. With one header, tapping the
				// first item gives 1 - 1 = 0, and tapping the header gives -1, which is ignored by
				// the range check below.
				position = position - listView.getHeaderViewsCount();
				if (position < 0 || position >= lotteryList.size()) {
					return;
				}
				Intent intent = new Intent(hostActivity,
						LuckyMeiliMallDetails.class);
				intent.putExtra("cid", lotteryList.get(position).cid);
				intent.putExtra("ctid", lotteryList.get(position).ctid);
				startActivity(intent);
			}
		});
	}

	/**
	 * Page 1 replaces the list contents and any other page appends to it. onCreate, onRefresh and
	 * onLoadMore all pass their page number through unchanged.
	 */
	private void loadData(final int page) {
		if (firstLoad) {
			showLoadingView(STATE_LOADING);
		}
		ApiClient.getMeiliMallList(hostActivity, page, new ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				if (firstLoad) {
					hideLoadingView();
					firstLoad = false;
				}
				ArrayList<EventLotteryIng> tmpLottery = (ArrayList<EventLotteryIng>) result;
				// firstLoad has already been cleared at this point, so a null result on the first
				// request is reported through listView.loadFailed rather than the full-screen
				// error view.
				if (result == null) {
					onFailure(-98);
					return;
				}
				if (page == 1) {
					lotteryList.clear();
				}
				lotteryList.addAll(tmpLottery);
				lotteryAdapter.notifyDataSetChanged();
				// Tells the list how many items this page returned, not the running total held in
				// lotteryList.
				listView.setListCount(tmpLottery.size());
			}

			@Override
			public void onFailure(int errCode) {
				// The full-screen error view only appears before any success. Tapping it retries
				// the same page that failed.
				if (firstLoad) {
					showLoadState(STATE_ERROR, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadData(page);
						}
					});
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	/**
	 * Re-evaluates login state on every registered broadcast, so the header follows logins,
	 * logouts and gold changes without reloading the list.
	 */
	@Override
	public void onAction(int action, Intent intent) {
		if (UserSession.isLogin()) {
			meiliLayout.setVisibility(View.VISIBLE);
			numText.setText((String) UserSession.getUserValue("gold"));
			loginLayout.setVisibility(View.GONE);
		} else {
			meiliLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the back arrow and the right-hand text; both route their clicks to onClick below.
	 * Returns true.
	 */
	protected boolean setupTitleBar() {
		View leftView = findViewById(R.id.base_banner_back_left);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(this);
		TextView markTitleText = (TextView) findViewById(R.id.base_banner_text_title);
		markTitleText.setText("美粒商城");
		markTitleText.setVisibility(View.VISIBLE);
		TextView orderText = (TextView) findViewById(R.id.base_banner_text_right);
		orderText.setText("订单记录");
		orderText.setTextSize(16);
		orderText.setVisibility(View.VISIBLE);
		orderText.setOnClickListener(this);
		return true;
	}

	@Override
	public void onSwipeBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		// Opens LuckySignCenterActivity with pagerIndex 2.
		case R.id.header_lucky_meili_mall_num_how:
			intent = new Intent(hostActivity, LuckySignCenterActivity.class);
			intent.putExtra("pagerIndex", 2);
			startActivity(intent);
			break;
		case R.id.base_banner_back_left:
			finish();
			break;
		// The order-history text opens OrderListActivity only when logged in; otherwise it opens
		// LoginActivity.
		case R.id.base_banner_text_right:
			if (UserSession.isLogin()) {
				intent = new Intent(hostActivity, OrderListActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(hostActivity, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemPress(int position) {

	}

	@Override
	public void onRefresh(int page, int max) {
		loadData(page);
	}

	@Override
	public void onLoadMore(int page, int max) {
		loadData(page);
	}

	/**
	 * Always false, whatever pages have been loaded.
	 */
	@Override
	public boolean hasMore() {
		return false;
	}

	private class LotteryAdapter extends BaseAdapter {

		private ArrayList<EventLotteryIng> items;

		public LotteryAdapter(ArrayList<EventLotteryIng> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index itself rather than the EventLotteryIng at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// A new row is inflated only when no recycled view is offered. Its ItemHolder is
			// stored as the view's tag so later binds skip the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_luckying, null);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.bind(items.get(position));
			return convertView;
		}

	}

	private class ItemHolder {
		private ImageView icon;
		private TextView nameText;
		private TextView meiliText;
		private TextView levelText;
		private TextView drawText;
		private TextView overText;

		public ItemHolder(View rootView) {
			icon = (ImageView) rootView.findViewById(R.id.item_luckying_img);
			nameText = (TextView) rootView.findViewById(R.id.item_luckying_name);
			levelText = (TextView) rootView.findViewById(R.id.item_luckying_lv);
			meiliText = (TextView) rootView
					.findViewById(R.id.item_luckying_meili_num);
			meiliText.setVisibility(View.VISIBLE);
			drawText = (TextView) rootView.findViewById(R.id.item_luckying_draw);
			overText = (TextView) rootView.findViewById(R.id.item_luckying_over);
			// Neither status text is clickable, and their fixed labels are set once here; bind
			// only switches the text and visibility per item.
			drawText.setClickable(false);
			overText.setClickable(false);
			overText.setText("查看");
			overText.setSelected(true);
			drawText.setText("立即兑换");
		}

		public void bind(EventLotteryIng event) {
			GlideHelper.loadImage(hostActivity, event.pic180, icon);
			nameText.setText(event.cname);
			meiliText.setText(event.gold + "美粒");
			// A rank that is missing or not numeric converts to 0 and hides the level. Otherwise
			// the raw rank string is shown, for example "Lv.3".
			if (StringUtils.toInt(event.rank, 0) == 0) {
				levelText.setVisibility(View.GONE);
			} else {
				levelText.setVisibility(View.VISIBLE);
				levelText.setText("Lv." + event.rank);
			}
			// ctendtime must parse as a whole number of seconds, and Long.parseLong throws
			// otherwise. The current time is divided by 1000 so both sides are in seconds.
			long time = Long.parseLong(event.ctendtime);
			long current = System.currentTimeMillis() / 1000;
			int ctnumber = StringUtils.toInt(event.ctnumber, 0);
			// Expiry is checked before stock. An item with an end time of 100 when the clock reads
			// 200 shows the view label even with ctnumber 5; a live item with ctnumber 0 or a
			// non-numeric value shows the sold-out label.
			if (time < current) {
				overText.setText("查看");
				overText.setVisibility(View.VISIBLE);
				drawText.setVisibility(View.GONE);
			} else if (ctnumber < 1) {
				overText.setText("兑完");
				overText.setVisibility(View.VISIBLE);
				drawText.setVisibility(View.GONE);
			} else {
				overText.setVisibility(View.GONE);
				drawText.setVisibility(View.VISIBLE);
			}
		}
	}

}
