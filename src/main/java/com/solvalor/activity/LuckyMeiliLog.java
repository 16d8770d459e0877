/*
 * Paged log of gold-amount records with a help link in the banner. loadLogs fetches a page and
 * reads the "user_getUserGoldLog" member as a JSON array of LuckyMeiliMallLogInfo. It passes the
 * rows to LogAdapter.addLogs, where page 1 replaces the list and later pages append. Refresh and
 * load-more both call loadLogs with the widget's page number. The firstLoad flag limits the
 * full-screen loading state to the first request. After that, results and failures appear only
 * through the list widget.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyMeiliLog extends BaseActivity implements RefreshListView.OnRefreshListener {
	private RefreshListView listView;
	private LogAdapter adapter;
	private BaseActivity activity;// 当前Activity的上下文
	/**
	 * Cleared by the first response, success or failure, so later refreshes never show the
	 * full-screen loader.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		activity = this;

		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		adapter = new LogAdapter();
		listView.setAdapter(adapter);

		loadLogs(1);
	}

	private void loadLogs(final int pageNum) {
		if (firstLoad) {
			showLoading(STATE_LOADING);
		}
		ApiClient.getGoldLog(activity, pageNum,
				new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						if (firstLoad) {
							hideLoading();
							firstLoad = false;
						}

						String jsonResult = (String) result;
						try {
							if (jsonResult == null) {
								onFailure(-98);
								return;
							}

							// An anonymous TypeToken subclass keeps the generic element type,
							// which Gson needs to build LuckyMeiliMallLogInfo objects and not
							// plain maps.
							Type type = new TypeToken<ArrayList<LuckyMeiliMallLogInfo>>() {
							}.getType();
							String logs = new JSONObject(jsonResult)
									.getString("user_getUserGoldLog");
							ArrayList<LuckyMeiliMallLogInfo> list = (ArrayList<LuckyMeiliMallLogInfo>) JsonUtils
									.fromJson(logs, type);
							// Null input or a null parse result goes to the failure path, which
							// marks the list load as failed.
							if (list == null) {
								onFailure(-98);
								return;
							}
							adapter.addLogs(pageNum, list);
							// The widget is given the size of this page only, not the running
							// total.
							listView.setListCount(list.size());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							onFailure(-98);
						} catch (NullPointerException e) {
							e.printStackTrace();
							onFailure(-98);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(-98);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-98);
						}
					}

					@Override
					public void onFailure(int errorCode) {
						if (firstLoad) {
							hideLoading();
							firstLoad = false;
						}
						listView.setPageResult(0, "加载失败");
						listView.loadFailed();
					}
				});
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		View back = findViewById(R.id.base_banner_back_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		title.setText("美粒记录");
		title.setVisibility(View.VISIBLE);

		TextView right = (TextView) findViewById(R.id.base_banner_text_right);
		right.setVisibility(View.VISIBLE);
		// The right banner button is reused as a help link that opens a fixed page in WebActivity.
		right.setTextSize(16);
		right.setText("帮助");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入帮助页面
				Intent intent = new Intent(new Intent(activity, WebActivity.class));
				intent.putExtra("url", "http://static.recipehub.example/v6/help/2_3.html");
				startActivity(intent);
			}
		});
		return true;
	}

	@Override
	public void onBackAction() {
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
	public void onRefresh(int pageNum, int pageSize) {
		// The widget supplies the page number. When it passes 1, addLogs clears the old rows
		// first.
		loadLogs(pageNum);
	}

	@Override
	public void onLoadMore(int pageNum, int pageSize) {
		loadLogs(pageNum);
	}

	@Override
	public void onItemPress(int index) {
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys, so renaming a field breaks
	 * parsing of that value.
	 */
	class LuckyMeiliMallLogInfo implements Serializable {
		public String glodnum;// 记录金额
		public String note;// 记录标题
		public String dateline;// 记录时间
	}

	private class LogAdapter extends BaseAdapter {

		private ArrayList<LuckyMeiliMallLogInfo> logs = new ArrayList<LuckyMeiliMallLogInfo>();

		public LogAdapter() {

		}

		public void addLogs(int pageNum,
				ArrayList<LuckyMeiliMallLogInfo> newLogs) {
			if (newLogs == null) {
				return;
			}

			// Page 1 starts a fresh list. Any other page is appended after the rows already held.
			if (pageNum == 1) {
				logs.clear();
			}
			logs.addAll(newLogs);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Recreates the list if it is ever null, so getCount returns 0 and does not throw.
			if (logs == null) {
				logs = new ArrayList<LuckyMeiliMallLogInfo>();
			}
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogItemHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_lucky_meili_log, null);
				holder = new LogItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (LogItemHolder) convertView.getTag();
			}

			holder.titleView
					.setText(logs.get(position).note);
			holder.numView.setText(logs.get(position).glodnum);
			// The raw dateline is formatted as year-month-day hour:minute for display.
			holder.timeView.setText(UiUtils.formatDate(logs.get(position).dateline,
					"yyyy-MM-dd HH:mm"));

			return convertView;
		}

		class LogItemHolder {
			public TextView titleView;
			public TextView numView;
			public TextView timeView;

			public LogItemHolder(View view) {
				titleView = (TextView) view
						.findViewById(R.id.item_lucky_meili_log_title);
				numView = (TextView) view
						.findViewById(R.id.item_lucky_meili_log_num);
				timeView = (TextView) view
						.findViewById(R.id.item_lucky_meili_log_time);
			}
		}
	}
}
