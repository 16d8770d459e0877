/*
 * Lists follow relations for one user. onCreate reads the extras, builds a two-line list bound to
 * listInfo.data and sends a single "follow&op=list" request with the uid, the type and the session
 * id. The reply replaces the rows and refreshes the adapter. A tap opens the tapped user's zone by
 * that row's "uid". The home button toggles the side menu or closes the screen, depending on the
 * "isslibingenable" extra.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/**
 * The users a user follows ("type" 0) or who follow them (1), by the "uid" extra (the signed-in
 * user when absent); a row opens that user's zone.
 */
public class FriendListActivity extends MySlideFragmentActivity implements AdapterView.OnItemClickListener {

	MyApplication myApplication;
	String uid;
	String uname;
	int type;
	boolean slidingEnabled;
	/**
	 * The adapter is built over this very list, so the reply must clear and refill it in place
	 * rather than assign a new one.
	 */
	final ListInfo listInfo = new ListInfo();
	SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		uid = getIntent().getStringExtra("uid");
		if (uid == null) {
			// A signed-out user with no uid extra falls back to an empty string, and that string
			// is sent as the request's uid.
			uid = myApplication.userInfo.getuId() == null ? "" : myApplication.userInfo.getuId();
		}
		uname = getIntent().getStringExtra("uname");
		type = getIntent().getIntExtra("type", 0);
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		// Sliding stays off unless the caller sets the extra, so by default the home button closes
		// the screen.
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView listView = new ListView(this);
		adapter = new SimpleAdapter(this, listInfo.data, android.R.layout.simple_list_item_2,
				new String[]{"username", "recipenum"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", String.valueOf(type));
		params.put("sid", myApplication.userInfo.getSid());
		ApiClient.request(getApplicationContext(), "?ac=follow&op=list", params, false,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Clearing first means a repeated reply replaces the rows rather than
						// appending to them.
						listInfo.data.clear();
						CommentParser.parseList(listInfo, content);
						adapter.notifyDataSetChanged();
						if (listInfo.data.isEmpty()) {
							ToastUtil.showTextToast(FriendListActivity.this, "没有数据！");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.showTextToast(FriendListActivity.this, "网络错误");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserZoneActivity.class);
		// position indexes listInfo.data directly, because this list has no header rows.
		intent.putExtra("uid", listInfo.data.get(position).get("uid"));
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
