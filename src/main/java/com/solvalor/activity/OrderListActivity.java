/*
 * Shows the user's orders as a paged RefreshListView and opens OrderDetailActivity for a tapped
 * row. loadOrders fetches one page through ApiClient: page 1 replaces the rows and later pages
 * append to them. The adapter reads the same orders list, so notifyDataSetChanged shows the
 * change. The activity listens for action 16 from onCreate until onDestroy, and each event reloads
 * page 1. The first load uses the full-screen loading and error views; later failures go to the
 * list's loadFailed.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.OrderListBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener {

	/**
	 * Always this activity; used as the Context inside the listeners and the adapter.
	 */
	private BaseActivity activity;

	private RefreshListView listView;
	/**
	 * Created lazily by loadOrders or getCount, whichever runs first, and shared with the adapter.
	 */
	private ArrayList<OrderListBean> orders;
	private OrderListAdapter adapter;
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_listview_home);
		activity = this;

		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		adapter = new OrderListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the header views, so they are subtracted. With one header,
				// position 1 maps to index 0; tapping the header gives -1 and is ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= orders.size()) {
					return;
				}
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				intent.putExtra("id", orders.get(index).id);
				startActivity(intent);
			}
		});

		// reload the list when an order changes
		CenterBroadcastReceiver.requireInstance().addListener(16, this);
		// The initial load asks for page 1. pageSize is passed along but not used by loadOrders.
		onRefresh(1, 20);
	}

	private void loadOrders(final int page) {
		if (orders == null) {
			orders = new ArrayList<OrderListBean>();
		}
		if (firstLoad) {
			showLoadingView(STATE_LOADING);
		}

		ApiClient.getOrderList(activity, page, new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				ArrayList<OrderListBean> list = (ArrayList<OrderListBean>) object;
				if (list == null) {
					onFailure(-98);
					return;
				}
				if (firstLoad) {
					firstLoad = false;
					hideLoadingView();
				}
				// The rows are cleared only after a successful page 1 reply, so a failed refresh
				// keeps the old rows.
				if (page == 1) {
					orders.clear();
				}
				orders.addAll(list);
				adapter.notifyDataSetChanged();
				listView.setListCount(list.size());
			}

			@Override
			public void onFailure(int state) {
				if (firstLoad) {
					// Retry requests the same page that failed.
					showErrorView(1, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadOrders(page);
						}
					});
				} else {
					listView.loadFailed();
				}
			}
		});
	}

	@Override
	public void onRefresh(final int page, int pageSize) {
		loadOrders(page);
	}

	@Override
	public void onLoadMore(final int page, int pageSize) {
		loadOrders(page);
	}

	@Override
	public void onAction(int action, Intent intent) {
		// Any action from the receiver reloads page 1; the intent is not read.
		onRefresh(1, 20);
	}

	protected boolean initTitleBar() {
		View backLeft = findViewById(R.id.base_banner_back_left);
		backLeft.setVisibility(View.VISIBLE);
		backLeft.setOnClickListener(this);

		TextView defaultText = (TextView) findViewById(R.id.base_banner_text_title);
		defaultText.setText("福利社订单");
		defaultText.setVisibility(View.VISIBLE);

		TextView rightText = (TextView) findViewById(R.id.base_banner_text_right);
		rightText.setTextSize(16.0F);
		rightText.setText("福利社");
		rightText.setOnClickListener(this);
		rightText.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.base_banner_text_right:
			startActivity(new Intent(activity, LuckySignCenterActivity.class));
			break;
		}
	}

	private class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list can be asked for its count before any load has run, so it is created here
			// too.
			if (orders == null) {
				orders = new ArrayList<OrderListBean>();
			}
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; rows are bound from orders directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			if (convertView == null) {
				// The holder is stored in the tag, so the findViewById lookups run once per
				// inflated row, not on every recycle.
				convertView = getLayoutInflater().inflate(R.layout.item_orderlist, null);
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.bindItem(orders.get(position));
			return convertView;
		}

		private class ItemViewHolder {

			private ImageView goodsImg;
			private TextView priceText, meiliText, typeText;
			private TextView nameText, submitText;

			private int imageSize;

			public ItemViewHolder(View convertView) {
				goodsImg = (ImageView) convertView.findViewById(R.id.item_orderlist_img);
				nameText = (TextView) convertView.findViewById(R.id.item_orderlist_name);
				typeText = (TextView) convertView.findViewById(R.id.item_orderlist_type);
				priceText = (TextView) convertView.findViewById(R.id.item_orderlist_price);
				priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				meiliText = (TextView) convertView.findViewById(R.id.item_orderlist_meili);
				submitText = (TextView) convertView.findViewById(R.id.item_orderlist_submit);
				// 80dp converted to pixels and used for both image dimensions.
				imageSize = UiUtils.dip2px(activity, 80.0F);
			}

			// states whose button is shown as selected
			private String statusFilter = ",9,4,3,";

			private String getStateText(String status) {
				if (status == null) {
					return "";
				} else {
					// A non-numeric state becomes 0 and, like any code not listed, maps to an
					// empty label.
					switch (StringUtils.toInt(status, 0)) {
					case 4:
						return "写评测";
					case 3:
						return "确认收货";
					case 2:
						return "待发货";
					case 1:
						return "申请中";
					case -1:
						return "未评测";
					case -9:
						return "退回申请";
					case -8:
						return "放弃领取";
					case -2:
						return "已完成";
					case 9:
						return "领取";
					default:
						return "";
					}
				}
			}

			private void bindItem(OrderListBean order) {
				GlideHelper.loadImageCropped(activity, order.cpicurl, goodsImg, imageSize, imageSize, GlideHelper.CropType.centerCrop);
				nameText.setText(order.cname);
				typeText.setText(order.getTypeName());
				// Type "3" shows the gold count in place of the struck-through price.
				if (order.getType().equals("3")) {
					meiliText.setVisibility(View.VISIBLE);
					priceText.setVisibility(View.GONE);
					meiliText.setText(order.gold + "美粒");
				} else {
					meiliText.setVisibility(View.GONE);
					priceText.setVisibility(View.VISIBLE);
					priceText.setText("¥" + order.cprice);
				}
				submitText.setText(getStateText(order.state));
				// The commas around the state give whole-code matching. "3" becomes ",3,", which
				// is found; "-9" becomes ",-9,", which is not, so it is not selected.
				submitText.setSelected(statusFilter.contains("," + order.state + ","));
			}
		}
	}

	@Override
	public void onItemPress(int action) {
	}

	@Override
	public boolean hasMore() {
		// Always false here.
		return false;
	}

	@Override
	public void onBackAction() {
	    finish();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before super.onDestroy, so action 16 no longer reaches this
		// activity after it is destroyed.
		CenterBroadcastReceiver.requireInstance().removeListener(16, this);
		super.onDestroy();
	}
}
