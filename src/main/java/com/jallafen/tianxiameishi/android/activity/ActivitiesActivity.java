/*
 * Builds its list screen in code: a ListView with the AdActivitiesView banner as a header and a
 * plain string adapter of titles. One request to ?ac=activity&op=list fills items and the adapter
 * in step, so an adapter row index is also an index into items, and the banner gets a copy of the
 * items. Clicks map back through that index, and the home button either toggles the sliding menu
 * or finishes, depending on the launch extra.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.ActivitiesListItemInfo;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.jallafen.tianxiameishi.android.widget.AdActivitiesView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The events, from the side menu: their pictures in the banner, their titles below. A topic
 * event (type 1) opens its detail; any other opens its web page.
 */
public class ActivitiesActivity extends MySlideFragmentActivity implements AdapterView.OnItemClickListener {

	/**
	 * The parsed events in list order, kept parallel to the adapter's titles.
	 */
	final ArrayList<ActivitiesListItemInfo> items = new ArrayList<ActivitiesListItemInfo>();
	ArrayAdapter<String> adapter;
	AdActivitiesView banner;
	/**
	 * Read from the "isslibingenable" extra; it is false when that extra is absent, and then home
	 * finishes the screen.
	 */
	boolean slidingEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("活动");
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView listView = new ListView(this);
		banner = (AdActivitiesView) getLayoutInflater().inflate(R.layout.ad_activities_header_layout, listView, false);
		// The header shifts every row's position by one, which is why onItemClick looks up by id
		// rather than by position.
		listView.addHeaderView(banner, null, false);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		ApiClient.request(getApplicationContext(), "?ac=activity&op=list", new HashMap<String, String>(), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						ListInfo list = new ListInfo();
						CommentParser.parseList(list, content);
						// Both are cleared before refilling, so a repeated answer cannot leave
						// stale rows or break the index match.
						items.clear();
						adapter.clear();
						for (HashMap<String, String> row : list.data) {
							ActivitiesListItemInfo item = new ActivitiesListItemInfo();
							item.id = row.get("id");
							item.title = row.get("title");
							item.pic = row.get("pic");
							item.enddate = row.get("enddate");
							item.wapurl = row.get("wapurl");
							// A missing or non-numeric type becomes 0, which opens the web page.
							item.type = ActivitiesBaseDetailActivity.number(row.get("type"));
							items.add(item);
							adapter.add(item.title);
						}
						if (!items.isEmpty()) {
							// A new list, so later clears of items leave the banner's items alone.
							banner.setItems(new ArrayList<ActivitiesListItemInfo>(items));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.showTextToast(ActivitiesActivity.this, "网络错误");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header reports id -1, and ArrayAdapter ids equal the row index: the first title
		// under the banner is position 1 but id 0.
		if (id < 0) {
			return;
		}
		ActivitiesListItemInfo item = items.get((int) id);
		Intent intent;
		if (item.type == 1) {
			intent = new Intent(this, ActivitiesTopicDetailActivity.class);
			intent.putExtra("id", item.id);
			intent.putExtra("type", item.type);
			intent.putExtra("title", item.title);
		} else {
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", item.wapurl);
		}
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (slidingEnabled) {
				toggle();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}
}
