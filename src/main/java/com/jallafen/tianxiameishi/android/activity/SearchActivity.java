/*
 * Builds a search screen with a text field, two buttons and an eight-cell category grid, and opens
 * a different list or category screen for each tapped cell. An overlay layout (operateLayout) can
 * sit above the content. The back key and the action-bar home button both call closeOperateLayout,
 * so either one first hides that overlay and only a later press leaves the screen. Two intent
 * extras read in onCreate decide how the screen is left: slibingEnabled makes home toggle the
 * sliding menu, and a from value of "widget" makes leaving start HomeActivity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends MySlideFragmentActivity implements AdapterView.OnItemClickListener
{

	/**
	 * Order matters because onItemClick switches on grid position: index 0 must stay 最新发布 and
	 * index 7 环球美食, and reordering this array without reordering the cases opens the wrong screen.
	 */
	String[] categories = new String[]
	{ "最新发布", "菜谱排行", "主要食材", "菜品口味", "家常菜谱", "按人群", "食疗菜谱", "环球美食" };

	Button recipeButton;
	Button paiButton;
	/**
	 * 搜索输入框
	 */
	EditText searchEditText;
	RelativeLayout operateLayout;
	GridView categoryGridView;

	LinearLayout downloadSpriteButton;
	/**
	 * Raw "from" extra, which may be null; only the value "widget" changes behaviour.
	 */
	String from;
	
	/**
	 * Copied from the "isslibingenable" extra in onCreate, and false when that extra is absent.
	 */
	boolean slibingEnabled = false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		slibingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		from = getIntent().getStringExtra("from");
		setTitle("搜索菜谱、随拍");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		setupSlidingMenu(slibingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.search);
		downloadSpriteButton = (LinearLayout) findViewById(R.id.search_download_sprite_button);
		downloadSpriteButton.setOnClickListener(new DownloadClickListener(this));
		operateLayout = (RelativeLayout) findViewById(R.id.search_operate_layout);
		// The overlay background is drawn at 150 of 255 alpha, and the first child's background is
		// then set back to fully opaque.
		operateLayout.getBackground().setAlpha(150);
		operateLayout.getChildAt(0).getBackground().setAlpha(255);
		// Being clickable, the overlay takes taps itself instead of letting them reach the views
		// beneath it.
		operateLayout.setClickable(true);
		operateLayout.setOnClickListener(new OperateLayoutClickListener(this)
		);

		paiButton = (Button) findViewById(R.id.search_pai_button);
		recipeButton = (Button) findViewById(R.id.search_recipe_button);

		paiButton.setOnClickListener(new PaiClickListener2(this));

		recipeButton.setOnClickListener(new RecipeClickListener2(this));

		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		categoryGridView = (GridView) findViewById(R.id.search_category_gridview);

		// View.post runs the runnable later on the UI thread, after onCreate returns, so
		// CategoryPostRunnable sees a grid that is already in the layout.
		categoryGridView.post(new CategoryPostRunnable(this));

		searchEditText.setOnClickListener(new SearchEditClickListener(this));

		categoryGridView.setOnItemClickListener(this);

		// One map per category, each holding only the "text" key, which the SimpleAdapter binds to
		// R.id.button_gridview_id in every cell.
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < categories.length; i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", categories[i]);
			mList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mList, R.layout.search_gridview_item, new String[]
		{ "text" }, new int[]
		{ R.id.button_gridview_id });
		categoryGridView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		// Cases 0 and 1 both open RecipeListActivity and differ only in the "category" extra (2,
		// then 1). Case 2 opens MaterialActivity without FLAG_ACTIVITY_NEW_TASK. Cases 3 to 7 open
		// CategoryActivity with ids 7, 10, 9, 8 and 11 and a title matching the categories entry.
		// Any other position starts nothing.
		switch (position)
		{
		case 0:
			intent.setClass(this, RecipeListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("category", 2);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(this, RecipeListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("category", 1);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, MaterialActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", 7);
			intent.putExtra("title", "菜品口味");
			startActivity(intent);
			break;
		case 4:
			intent.setClass(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", 10);
			intent.putExtra("title", "家常菜谱");
			startActivity(intent);
			break;
		case 5:
			intent.setClass(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", 9);
			intent.putExtra("title", "按人群");
			startActivity(intent);
			break;
		case 6:
			intent.setClass(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", 8);
			intent.putExtra("title", "食疗菜谱");
			startActivity(intent);
			break;
		case 7:
			intent.setClass(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", 11);
			intent.putExtra("title", "环球美食");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Returns true when the overlay was visible and is being hidden, which callers treat as "press
	 * consumed". Returns false when the overlay is null or not VISIBLE.
	 */
	final boolean closeOperateLayout()
	{
		if (operateLayout != null && operateLayout.getVisibility() == View.VISIBLE)
		{
			// The Handler binds to the calling thread's looper, so HideOperateRunnable runs on the
			// UI thread 300 ms later while the keyboard hides at once. The overlay is still
			// VISIBLE during that delay, so a second press within it lands here again.
			Handler handler = new Handler();
			handler.postDelayed(new HideOperateRunnable(this), 300);
			AndroidUtils.hideSoftInput(searchEditText, this);
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Any key other than back returns true here without reaching the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!closeOperateLayout())
			{
				// When opened from "widget", HomeActivity is started before the default back
				// handling runs.
				if(from != null && from.equals("widget")){
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
				}
				result = super.onKeyUp(keyCode, event);
			}
		}

		return result;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if(item.getItemId() == android.R.id.home){
      	  // Home-press order: the overlay closes first. Otherwise the sliding menu toggles if
      	  // slibingEnabled, or else the screen finishes, starting HomeActivity first when from is
      	  // "widget". The superclass still receives every item.
      	  if (!closeOperateLayout())
      	  {
      		  if(slibingEnabled){
      			  toggle();
      		  } else {
      			if(from != null && from.equals("widget")){
    				Intent intent = new Intent(this, HomeActivity.class);
    				startActivity(intent);
    			}
        		  finish();
      		  }
      	  }
	        }
		return super.onOptionsItemSelected(item);
	}

}
