/*
 * Hosts a three-tab screen of one user's recipes, pai and blogs. onCreate reads uid, uname, tab
 * index and the sliding flag from the intent, sizes a bottom indicator line, and registers three
 * fragments through CollectTabManager in the order recipe, pai, blog. The index extra picks the
 * starting tab, and after recreation a saved "tab" tag overrides it. getUid exposes the viewed
 * user's id, and moveBottomLine queues a BottomLineRunnable on the line's view.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;

public class UserZoneTabActivity extends MySlideFragmentActivity {
	int screenWidth;
	int screenHeight;
	TabHost tabHost;
	CollectTabManager tabAdapter;
	LayoutInflater inflater;
	TabWidget tabWidget;
	View bottomLine;
	int index;
	LoginChecker loginChecker;
	MyApplication app;
	String uid;
	String uname;
	
	boolean slidingEnabled = false;
	
	static void moveBottomLine(UserZoneTabActivity activity, int tabIndex) {
		// Posting defers the move until the bottom line's message queue runs it.
		activity.bottomLine.post(new BottomLineRunnable(activity, tabIndex));
	}
	
	public final String getUid() {
		return uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		loginChecker = new LoginChecker(this);
		inflater = getLayoutInflater();
		app = (MyApplication) getApplication();
		
		uid = getIntent().getStringExtra("uid");
		uname = getIntent().getStringExtra("uname");
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		// The title is replaced only when uname is non-empty.
		if (uname != null && !uname.equals("")) {
			setTitle(uname);
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		
		index = getIntent().getIntExtra("index", 0);
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.user_zone_tab_layout);
		
		bottomLine = findViewById(R.id.tabWidget_bottom_line);
		// One third of the width matches the three tabs. For example, a 720 px screen gives a 240
		// px line, 3 px high.
		bottomLine.getLayoutParams().width = screenWidth / 3;
		bottomLine.getLayoutParams().height = 3;
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setup();
		tabAdapter = new CollectTabManager(this, this, tabHost);
		
		TextView v1 = (TextView) inflater.inflate(R.layout.user_zone_tab_indicator, null);
		v1.setText("菜谱");
		TabSpec tab1 = tabHost.newTabSpec("recipe").setIndicator(v1);
		tabAdapter.addTab(tab1, RecipeListFragment.class);
		
		TextView v2 = (TextView) inflater.inflate(R.layout.user_zone_tab_indicator, null);
		v2.setText("随拍");
		TabSpec tab2 = tabHost.newTabSpec("pai").setIndicator(v2);
		tabAdapter.addTab(tab2, PaiListFragment.class);
		
		TextView v3 = (TextView) inflater.inflate(R.layout.user_zone_tab_indicator, null);
		v3.setText("日志");
		TabSpec tab3 = tabHost.newTabSpec("blog").setIndicator(v3);
		tabAdapter.addTab(tab3, BlogListFragment.class);
		
		// index defaults to 0, the recipe tab. UserZoneActivity sends 0, 1 or 2 to match the order
		// the tabs were added.
		tabHost.setCurrentTab(index);
        if (savedInstanceState != null) {
        	// This runs after setCurrentTab, so the tag saved before recreation wins over the
        	// intent's index.
        	tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (slidingEnabled) {
				toggle();
			}else {
				finish();				
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
