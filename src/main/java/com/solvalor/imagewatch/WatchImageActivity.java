/*
 * Starts the image viewer by collecting full and small image paths from intent extras and
 * recording the start index. It then builds a row of page dots. PictureViewFra reads the public
 * fields. PicGallery reads the static screen size, which is filled here after the layout is set.
 * selectPageIndicator moves the highlight to another dot.
 */
package com.solvalor.imagewatch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;
import java.util.List;

public class WatchImageActivity extends FragmentActivity {
	public List<String> imagePaths;
	public List<String> smallImagePaths;
	public String imagePath;
	public String smallImagePath;
	public LinearLayout pageIndexLayout;
	/**
	 * Static and zero until initPageIndicator runs. PicGallery reads these to decide between
	 * panning and paging.
	 */
	public static int screenWidth;
    public static int screenHeight;
	public int currentIndex = 0;//当前显示图片的索引

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list extra and a single-path extra can both be given. The single path is appended
		// after the list, so 3 list entries plus one single path give 4.
		imagePaths = getIntent().getStringArrayListExtra("imagepaths");
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		imagePath = getIntent().getStringExtra("imagepath");
		if (imagePath != null) {
			imagePaths.add(imagePath);
		}

		smallImagePaths = getIntent().getStringArrayListExtra("imagesmallpaths");

		if (smallImagePaths == null) {
			smallImagePaths = new ArrayList<String>();
		}
		smallImagePath = getIntent().getStringExtra("imagesmallpath");

		if (smallImagePath != null) {
			smallImagePaths.add(smallImagePath);
		}

		// The index is not bounds-checked here.
		currentIndex = getIntent().getIntExtra("index", 0);

		// The layout must be set before initPageIndicator, which looks up the dot container.
		setContentView(R.layout.lay_picture_view_root);
		initPageIndicator();
	}

	@SuppressWarnings("deprecation")
	private void initPageIndicator() {
		// These are the display size in pixels from the deprecated Display getters.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		pageIndexLayout = (LinearLayout) findViewById(R.id.picture_pageIndexControl);

		// Dots are built only when both lists have the same length and there is more than one
		// image.
		if (imagePaths.size() == smallImagePaths.size()
				&& imagePaths.size() > 1) { // 如果图集数量为1，则不显示下面索引控制
			ImageView imageView = null;
			for (int i = 0; i < imagePaths.size(); i++) {
				imageView = new ImageView(this);
				// The first dot is marked selected whatever currentIndex is; selectPageIndicator
				// changes it later.
				if (i == 0) {// 第一个imageView为选中
					imageView
							.setImageResource(R.drawable.android_page_point_select);
				} else {
					imageView
							.setImageResource(R.drawable.android_page_point_normal);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setPadding(5, 0, 5, 0);
				pageIndexLayout.addView(imageView);
			}
		}
	}

	/**
	 * A position outside the dot range leaves every dot normal, and with no dots the loop does
	 * nothing.
	 */
	public void selectPageIndicator(int position) {
		for (int i = 0; i < pageIndexLayout.getChildCount(); i++) {
			ImageView imageView = (ImageView) pageIndexLayout.getChildAt(i);
			if (i == position) {
				imageView.setImageResource(R.drawable.android_page_point_select);
			} else {
				imageView
						.setImageResource(R.drawable.android_page_point_normal);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation replaces the default transition after the activity finishes.
		overridePendingTransition(0, R.anim.watch_activity_out_anim);
	}

	@Override
	protected void onPause() {
	
		super.onPause();
	
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
	}
}
