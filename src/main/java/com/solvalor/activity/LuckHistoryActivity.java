/*
 * Lists the past lucky-draw and free-trial events for the content id passed in the "cid" extra,
 * and opens the matching detail screen for an entry. onCreate checks the id, builds the banner and
 * list, then calls loadHistory. loadHistory fills historyList, which both HistoryAdapter and the
 * row click listener read. A tap on a row and a tap on its action button build the same Intent.
 * The value "1" in cttype picks LuckyTestDetailsActivity. Any other value picks
 * LuckyDetailsActivity.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.LuckyHistoryData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class LuckHistoryActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
	private RefreshListView listView;
	private HistoryAdapter adapter;
	/**
	 * Read from the "cid" extra and sent with every history request, including retries and
	 * pull-to-refresh.
	 */
	private String contentId;
	private Activity activity;// 当前Activity的上下文
	/**
	 * Shared by the adapter and the click listeners. Each successful load replaces its whole
	 * contents, so indexes from the list widget must be mapped through the header count before
	 * use.
	 */
	private ArrayList<LuckyHistoryData> historyList = new ArrayList<LuckyHistoryData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentId = getIntent().getStringExtra("cid");
		// Without an id nothing can be loaded, so the activity closes before any layout is set.
		// The return keeps the rest of onCreate from running on views that do not exist.
		if (StringUtils.isEmpty(contentId)) {
			finish();
			return;
		}
		setContentView(R.layout.lay_listview_home);
		initBanner();

		activity = this;
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		// The history arrives in one response and hasMore returns false, so the list shows no
		// load-more footer.
		listView.removeFooter();
		listView.setOnRefreshListener(this);
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count header views too. For example, with one header,
				// position 1 maps to historyList index 0.
				int realPosition = position - listView.getHeaderViewsCount();
				// Taps on a header or past the end of the data are ignored, so historyList.get
				// never goes out of range.
				if (realPosition < 0 || realPosition >= historyList.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("cid", historyList.get(realPosition).cid);
				intent.putExtra("ctid", historyList.get(realPosition).ctid);
				intent.putExtra("fromHistory", true);
				if (historyList.get(realPosition).cttype.equals("1")) {
					intent.setClass(activity, LuckyTestDetailsActivity.class);
				} else {
					intent.setClass(activity, LuckyDetailsActivity.class);
				}
				startActivity(intent);
			}
		});

		loadHistory();
	}

	private void initBanner() {
		TextView mTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backimg = (ImageView) findViewById(R.id.base_banner_back_left);
		backimg.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("活动记录");
		// Back clicks go to this activity's onClick, which finishes it.
		backimg.setOnClickListener(this);
	}

	private void loadHistory() {
		// The loading state stays until the callback ends. Success hides it, and failure replaces
		// it with an error view.
		showLoading(STATE_LOADING);
		ApiClient.getLuckyHistory(activity, contentId, new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				ArrayList<LuckyHistoryData> list = (ArrayList<LuckyHistoryData>) result;
				// A null list goes through the same error view and retry path as a network
				// failure.
				if (list == null) {
					onFailure(-99);
					return;
				}

				hideLoading();
				// Clear then addAll, so a refresh replaces the old rows and never appends
				// duplicates.
				historyList.clear();
				historyList.addAll(list);
				adapter.notifyDataSetChanged();
				listView.setListCount(list.size());
			}

			@Override
			public void onFailure(int errorCode) {
				// Tapping the error view runs loadHistory again, which shows the loading state
				// again.
				showError(STATE_ERROR, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadHistory();
					}
				});
			}
		});
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	public void onRefresh(int pageNum, int pageSize) {
		// The page arguments are ignored. Each refresh reloads the full history for contentId.
		loadHistory();
	}

	@Override
	public void onLoadMore(int pageNum, int pageSize) {

	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		}
	}

	/**
	 * Configures a reused item_luckying row once per inflated view. It shows the grey price line,
	 * hides the draw view and labels the action view.
	 */
	class ItemHolder {
		private ImageView thumb;
		private TextView nameView, priceView, countView, actionView;

		public ItemHolder(View view) {
			thumb = (ImageView) view.findViewById(R.id.item_luckying_img);
			nameView = (TextView) view.findViewById(R.id.item_luckying_name);
			priceView = (TextView) view.findViewById(R.id.item_luckying_price);
			priceView.setVisibility(View.VISIBLE);
			priceView.setTextColor(0xFF999999);
			countView = (TextView) view.findViewById(R.id.item_luckying_count);
			view.findViewById(R.id.item_luckying_draw).setVisibility(View.GONE);
			actionView = (TextView) view.findViewById(R.id.item_luckying_over);
			actionView.setText("查看");
			actionView.setSelected(true);
		}

		/**
		 * Runs on every getView. It reattaches the action listener each time, so a recycled row
		 * opens its current entry, not the one it first showed.
		 */
		public void bind(final LuckyHistoryData data) {
			ImageLoader.display(thumb, data.cpicurl, 0);
			// The same cttype rule as the click routing decides the red label placed before the
			// name.
			if (data.cttype.equals("1")) {
				nameView.setText(Html
						.fromHtml("<font color=#ff6767>免费试用</font> | "
								+ data.cname));
			} else {
				nameView.setText(Html
						.fromHtml("<font color=#ff6767>免费抽奖</font> | "
								+ data.cname));
			}
			// The price line is used to show the event's start and end times, joined by "~".
			priceView.setText(data.ctstarttime + "~" + data.ctendtime);
			countView.setText("数量：" + data.ctnumber);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1为试用，其余为免费抽奖
					Intent intent = new Intent();
					intent.putExtra("cid", data.cid);
					intent.putExtra("ctid", data.ctid);
					intent.putExtra("fromHistory", true);
					if (data.cttype.equals("1")) {
						intent.setClass(activity, LuckyTestDetailsActivity.class);
					} else {
						intent.setClass(activity, LuckyDetailsActivity.class);
					}
					startActivity(intent);
				}
			});

		}
	}

	@Override
	public void onItemPress(int index) {

	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (historyList == null) {
				return 0;
			}
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry. The click handlers read historyList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Inflates and builds a holder only for new rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_luckying, null);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			holder.bind((LuckyHistoryData) historyList.get(position));
			return convertView;
		}

	}
}
