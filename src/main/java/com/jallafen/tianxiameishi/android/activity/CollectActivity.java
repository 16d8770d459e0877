/*
 * Shows a user's collections in two tabs, tagged recipe and pai, each backed by a fragment that
 * CollectTabManager adds to the TabHost. The count for each tab label, plus an optional uid and
 * name, come from the intent. When the uid belongs to someone else, the title names that user. A
 * thin bar under the tabs, half the screen wide, moves when BottomLineMoveTask is posted with a
 * tab index. The isslibingenable extra decides whether home toggles the sliding menu or closes the
 * screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;

/**
 * 搜藏界面
 * 包括食谱搜藏和随拍搜藏
 *
 */
public class CollectActivity extends MySlideFragmentActivity {

	LayoutInflater inflater;
	MyApplication app;

	int screenWidth, screenHeight;
	TabHost tabHost;
	TabWidget tabWidget;
	CollectTabManager tabManager;
	View bottomLine;

	boolean slidingEnabled = false;

	/**
	 * Posted to the bar's message queue, so the move runs later on the UI thread rather than
	 * inside the caller.
	 */
	void moveBottomLine(int index) {
		bottomLine.post(new BottomLineMoveTask(this, index));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的收藏");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));

		inflater = getLayoutInflater();
		app = (MyApplication) getApplication();
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable",false);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;

		// Uses the extra read just above, so it has to come after it.
		setupSlidingMenu(slidingEnabled);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.collect_layout);

		bottomLine = findViewById(R.id.tabWidget_bottom_line);
		// Half the screen wide because there are two tabs; the height is a raw 3 pixels, not
		// scaled for density.
		bottomLine.getLayoutParams().width = screenWidth / 2;
		bottomLine.getLayoutParams().height = 3;
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// setup() is required before tabs are added to a TabHost found by id.
		tabHost.setup();
		tabManager = new CollectTabManager(this, this, tabHost);
		
		String recipeNum = getIntent().getStringExtra("recipeNum");
		String paiNum = getIntent().getStringExtra("paiNum");
		String uid = getIntent().getStringExtra("uid");
		String uname = getIntent().getStringExtra("uname");
		
		// A null uid, or the current user's own id, keeps the default title.
		if (uid != null && !uid.equals(app.userInfo.getuId())) {
			setTitle(uname + "的收藏");
		}
		

		TextView indicator1 = (TextView) inflater.inflate(
                R.layout.home_tab_indicator, null);
        // A missing count extra shows as the word null inside the brackets.
        indicator1.setText("菜谱(" + recipeNum + ")");
        tabManager.addTab(
                tabHost.newTabSpec("recipe")
                        .setIndicator(indicator1), RecipeCollectFragment.class);

        TextView indicator2 = (TextView) inflater.inflate(
                R.layout.home_tab_indicator, null);
        indicator2.setText("随拍(" + paiNum + ")");
        tabManager.addTab(
                tabHost.newTabSpec("pai")
                        .setIndicator(indicator2), PaiCollectFragment.class);

        tabHost.setCurrentTab(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (slidingEnabled) {
				toggle();
			} else {
				this.finish();
			}
		}

		// The superclass is still called after home is handled.
		return super.onOptionsItemSelected(item);
	}

}
