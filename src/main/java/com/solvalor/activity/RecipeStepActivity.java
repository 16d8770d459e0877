/*
 * Shows a recipe's steps as swipeable full-screen pages and keeps the screen on while it is open.
 * The steps come from one of two serialized Intent extras: a RecipeDetailBean under "recipeinfo"
 * or a RecipeUploadInfo under "local", and the first one wins when both are present. One inflated
 * page per step is built into pageViews. Only then is the adapter attached and the pager moved to
 * the "index" extra.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.RecipeUploadInfo;
import com.solvalor.utils.GlideHelper;

import java.util.ArrayList;

public class RecipeStepActivity extends BaseActivity {

	RecipeDetailBean recipeDetail = null;
	RecipeUploadInfo uploadInfo = null;
	ViewPager viewPager = null;
	int index = 0;
	// viewpager中的替换页面
	ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * The adapter ignores its constructor argument and reads pageViews directly, so it must be set
	 * on the pager only after the list is filled, because getCount reads the list size.
	 */
	StepPagerAdapter pagerAdapter = new StepPagerAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recipe_step);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A missing extra or one of another type leaves the field null, so the local-recipe source
		// is tried next.
		try {
			recipeDetail = (RecipeDetailBean) getIntent().getSerializableExtra("recipeinfo");
		} catch (Exception e) {
			recipeDetail = null;
		}
		try {
			uploadInfo = (RecipeUploadInfo) getIntent().getSerializableExtra("local");
		} catch (Exception e) {
			uploadInfo = null;
		}
		index = getIntent().getIntExtra("index", 0);

		// If neither extra is usable, no adapter is ever set and the pager stays empty.
		if (recipeDetail != null) {
			showRecipe();
		} else if (uploadInfo != null) {
			showLocalRecipe();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLoadComplete() {
	}

	@Override
	protected boolean isTitleBarEnabled() {
		return true;
	}

	public void showTitle(String title) {
		TextView titleTv = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		titleTv.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		titleTv.setText(title);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showRecipe() {
		showTitle(recipeDetail.title);
		// A null step list is treated as zero steps, so the closing page is still added and the
		// pager has at least one page. With 3 steps there are 4 pages, and index 3 is the closing
		// page.
		for (int i = 0; recipeDetail.steps != null && i < recipeDetail.steps.size(); i++) {
			View views = getLayoutInflater().inflate(R.layout.recipe_step_item, null);
			((TextView) views.findViewById(R.id.recipe_step_item_note)).setText(recipeDetail.steps.get(i).get("note"));
			GlideHelper.loadImage(this, recipeDetail.steps.get(i).get("bigpic"), (ImageView) views.findViewById(R.id.recipe_step_item_pic));
			pageViews.add(views);
		}
		pageViews.add(getLayoutInflater().inflate(R.layout.step_last_view, null));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index);
	}

	public void showLocalRecipe() {
		showTitle(uploadInfo.name);
		// No null check here; steps starts as an empty list in RecipeUploadInfo, and no closing
		// page is appended on this path.
		for (int i = 0; i < uploadInfo.steps.size(); i++) {
			View views = getLayoutInflater().inflate(R.layout.recipe_step_item, null);
			((TextView) views.findViewById(R.id.recipe_step_item_note)).setText(uploadInfo.steps.get(i).get("text"));
			GlideHelper.loadImage(this, uploadInfo.steps.get(i).get("pic"), (ImageView) views.findViewById(R.id.recipe_step_item_pic));
			pageViews.add(views);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index);
	}

	/** The step pages (pageViews), one view each. */
	class StepPagerAdapter extends android.support.v4.view.PagerAdapter {

		StepPagerAdapter(RecipeStepActivity activity) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			View page = pageViews.get(position);
			// Page views are reused across calls, and adding a view that already has a parent
			// throws, so it is attached only when detached.
			if (page.getParent() == null)
				container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			// Detaching keeps the view in pageViews so a later instantiateItem can reattach the
			// same instance.
			container.removeView((View) object);
		}
	}
}
