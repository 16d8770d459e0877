/*
 * Shows images passed in by the launching Intent, with a row of page dots under them. onCreate
 * merges the list extras and the single-image extras into imagePaths and imageSmallPaths, reads a
 * start index, sets the layout, and then builds the dots in initPageIndicator. selectPage moves
 * the highlight to another dot afterwards. Pause and resume are reported to StatService.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;
import java.util.List;

public class WatchImageActivity extends FragmentActivity{
	/**
	 * Display size in pixels, written by initPageIndicator. It is static, so every instance shares
	 * it.
	 */
	public static int screenHeight;
	public static int screenWidth;
	public String imagePath;
	public List<String> imagePaths;
	public String imageSmallPath;
	public List<String> imageSmallPaths;
	public int index = 0;
	public LinearLayout pageIndexControl;


	private void initPageIndicator() {

		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		pageIndexControl = (LinearLayout) findViewById(R.id.picture_pageIndexControl);
		int pageCount = imagePaths.size();
		// Dots appear only when there are two or more pages and both lists have the same size; for
		// example, 3 large and 2 small paths leave the row empty.
		if (pageCount != imageSmallPaths.size() || pageCount<=1)
			return;
		ImageView pageIndex;
		for (int i = 0; i < pageCount; i++) {
			pageIndex = new ImageView(WatchImageActivity.this);
			if (i == 0) {
				pageIndex
						.setImageResource(R.drawable.android_page_point_select);
			} else {
				pageIndex
						.setImageResource(R.drawable.android_page_point_normal);
			}
			pageIndex.setScaleType(ImageView.ScaleType.CENTER);
			pageIndex.setPadding(5, 0, 5, 0);
			pageIndexControl.addView(pageIndex);

		}
	}


	/**选择当前滚动到的页码
	 * @param index 页码
	 */
	public final void selectPage(int index) {
		// Each child of the container must be an ImageView. An index outside the child range
		// leaves every dot normal.
		for (int i = 0; i < pageIndexControl.getChildCount(); i++) {
			ImageView pageIndex = (ImageView) pageIndexControl.getChildAt(i);
			if (i == index) {
				pageIndex
						.setImageResource(R.drawable.android_page_point_select);
			} else {
				pageIndex
						.setImageResource(R.drawable.android_page_point_normal);
			}
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	    
		 StatService.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses no enter animation and the watch-out exit animation for the back transition.
		overridePendingTransition(0, R.anim.watch_activity_out_anim);
	}

	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//加载多张图片
		imagePaths = getIntent().getStringArrayListExtra("imagepaths");
		imageSmallPaths = getIntent().getStringArrayListExtra("imagesmallpaths");
		// Missing list extras become empty lists, so the appends and the size() calls that follow
		// cannot hit null.
		if(imagePaths == null) imagePaths = new ArrayList<String>();
		if(imageSmallPaths == null) imageSmallPaths = new ArrayList<String>();
		
		//加载一张图片
		imagePath = getIntent().getStringExtra("imagepath");
		imageSmallPath = getIntent().getStringExtra("imagesmallpath");
		// A single image goes after any list images, so it becomes the last page.
		if(imagePath!=null){
			imagePaths.add(imagePath);
		}
		if(imageSmallPath!=null){
			imageSmallPaths.add(imageSmallPath);
		}
		
		//加载默认打开图片的下标
		index =getIntent().getIntExtra("index",0);
		
		// This must come before initPageIndicator, which looks up the dot container in this
		// layout.
		setContentView(R.layout.picture_view_activity);
		
		//图片下标
		initPageIndicator();
	}

}
