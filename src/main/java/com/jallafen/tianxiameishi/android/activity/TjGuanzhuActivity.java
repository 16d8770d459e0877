/*
 * Lists recommended users to follow. onCreate sets the title and layout and finds the ListView,
 * then asks the server for recommendations with the session id; RecommendUsersCallback receives
 * the reply. A "完成" menu item closes the screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.domain.ListInfo;

import java.util.HashMap;

public class TjGuanzhuActivity extends TempletActivity {
	ListView listView;
	RecommendUserAdapter adapter;

	ListInfo listInfo = new ListInfo();
	
	/**
	 * Shows the progress panel before the asynchronous request. This needs app and app.userInfo to
	 * be set, because the sid is read from them directly.
	 */
	public final void loadRecommendUsers(){
		showProgressView();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", this.app.userInfo.getSid());
		
		ApiClient.request(getApplicationContext(), "?ac=follow&op=recommuser",
				params, false, new RecommendUsersCallback(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("发现达人");
		setContentView(R.layout.tj_guanzhu_list_layout);
		
		listView = (ListView) findViewById(R.id.tj_guanzhu_listview_id);

		loadRecommendUsers();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "完成")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 0 is the single item added in onCreateOptionsMenu.
		case 0:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
