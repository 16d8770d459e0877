/*
 * Shows a list of image paths full-screen in a swipeable pager, one zoomable PhotoView per page,
 * and can let the user delete images and hand the remaining list back to the caller. The static
 * open methods pack the paths, start index and delete flag into the Intent, and onCreate reads
 * them back before initViews wires the pager to PhotoPagerAdapter. The adapter and the delete
 * handler share the paths list, so a removal changes the page count and the indicator text
 * together. Tapping any image toggles the top bar, which also switches the status bar flags
 * through setSystemUiVisible.
 */
package com.solvalor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valdadex.android.imageselector.view.MyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.jallafen.tianxiameishi.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

	// 图片list
	private ArrayList<String> paths;

	// 当前页
	private int currentIndex=0;

	// 是否可删除图片
	private boolean canDelete = false;

	// 页面指示器
	private TextView indicator;

	// 图片翻页控件
	private MyViewPager viewPager;

	// 加载图片进度条
	private ProgressBar progressBar;


	/**
	 * Holds this activity; onCreate assigns it before initViews, since the adapter constructor
	 * builds its PhotoViews with it.
	 */
	private Activity activity;

	/**
	 * 打开图片预览页
	 *
	 * @param activity
	 * @param paths
	 *            图片路径列表
	 * @param index
	 *            当前页（从0开始）
	 */
	public static void open(Activity activity, ArrayList<String> paths, int index) {
		// Read-only preview: delete is off, and the request code 0 goes unused because
		// startActivity is taken for that case.
		openWithOptions(activity,paths,index,false,0);
	}

	/**
	 * 打开图片预览页
	 *
	 * @param activity
	 * @param path
	 *            图片路径
	 */
	public static void openSingle(Activity activity, String path) {
		// Wraps the single path in an anonymous ArrayList subclass and opens it at index 0 without
		// delete.
		openWithOptions(activity, new ArrayList<String>() {{
			add(path);
		}}, 0,false, 0);
	}

	/**
	 * 打开图片预览页
	 *
	 * @param activity
	 * @param paths
	 *            图片路径列表
	 * @param index
	 *            当前页（从0开始）
	 * @param canDelete
	 *            是否可删除图片
	 * @param code
	 *            请求时的code。如果不需要接收删除后返回的结果，传0
	 */
	public static void openWithOptions(Activity activity, ArrayList<String> paths, int index, boolean canDelete, int code) {
		// A null activity, a null list or an empty list all end in a NullPointerException rather
		// than a silent return.
		if (activity != null && paths != null && !paths.isEmpty()) {
			Intent intent = new Intent(activity, ImagePreviewActivity.class);
			intent.putExtra("paths", paths);
			intent.putExtra("indicator", index);
			intent.putExtra("can_delete", canDelete);
			// Only a deletable preview is started for a result, since only then does
			// finishWithResult put the remaining paths in the result.
			if (canDelete) {
				activity.startActivityForResult(intent, code);
			} else {
				activity.startActivity(intent);
			}
			// Called right after the start call so the enter animation applies to this transition;
			// 0 gives the caller no exit animation.
			activity.overridePendingTransition(R.anim.watch_activity_in_anim , 0);
		} else {
			throw new NullPointerException("ImagePreviewActivity.openActivity param is null");
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An Intent without a usable list closes the screen at once, so later code may assume
		// paths holds at least one entry.
		paths = getIntent().getStringArrayListExtra("paths");
		if (paths == null || paths.isEmpty()) {
			finish();
			return;
		}

		canDelete = getIntent().getBooleanExtra("can_delete", false);
		currentIndex = getIntent().getIntExtra("indicator", 0);
		// An out-of-range start index falls back to the first page; for example, index 5 with 3
		// paths opens page 0.
		if (currentIndex < 0 || currentIndex >= paths.size()) {
			currentIndex = 0;
		}
		activity = this;

		// The translucent status flag is set only from KitKat on; setSystemUiVisible(true) then
		// lays the content out under the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.lay_image_preview);
		setSystemUiVisible(true);
		initViews();
	}

	private void initViews() {

		// The delete button is made visible only when deleting was allowed; otherwise its layout
		// visibility is left as it is.
		if (canDelete) {
			findViewById(R.id.lay_image_preview_delete).setVisibility(View.VISIBLE);
		}

		progressBar = (ProgressBar) findViewById(R.id.lay_image_preview_progressbar);
		viewPager = (MyViewPager) findViewById(R.id.lay_image_preview_viewpager);
		indicator = (TextView) findViewById(R.id.lay_image_preview_indicator);
		topBar = findViewById(R.id.lay_image_preview_top_bar);

		adapter = new PhotoPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The indicator is 1-based, so position 0 of 5 paths shows 1/5.
				indicator.setText((position + 1) + "/" + paths.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The indicator is also set directly here so it is right from the start, whatever the
		// listener does for the first page.
		viewPager.setCurrentItem(currentIndex);
		indicator.setText((currentIndex + 1) + "/" + paths.size());
	}

	/**
	 * 设置是否显示顶部导航(状态栏默认不会隐藏)
	 *
	 * @param show
	 *            是否显示顶部导航
	 */
	private void setSystemUiVisible(boolean show) {
		// true keeps the status bar shown with content laid out beneath it; false adds
		// SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar.
		if (show) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}


	/**
	 * Created in initViews and used by the delete handler to remove pages.
	 */
	private PhotoPagerAdapter adapter;

	/**
	 * 图片缓存池
	 */
	private List<PhotoView> cachedViews = new ArrayList<>();

	/**
	 * Pages come from the shared cachedViews pool: instantiateItem takes the first pooled
	 * PhotoView, and destroyItem clears it and returns it, so views are reused rather than built
	 * per page. instantiateItem relies on the pool holding a view when it runs.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		public PhotoPagerAdapter() {
			fillViewPool();
		}

		private void fillViewPool() {
			// Starts the pool with four PhotoViews; adjustViewBounds lets each view keep its
			// image's aspect ratio.
			for (int i = 0; i < 4; i++) {
				PhotoView image = new PhotoView(activity);
				image.setAdjustViewBounds(true);
				cachedViews.add(image);
			}
		}


		/**
		 * 居中的显示一个垂直可滚动的长图
		 * @param image
		 * @param bitmap
		 */
		private void showBitmap(PhotoView image, Bitmap bitmap) {
			// A null bitmap clears the view and skips all scaling.
			image.setImageBitmap(bitmap);
			if (bitmap != null) {
				/**
				 * 处理竖长图  （超高的长图居中显示，使其中部分内容被隐藏，用户可通过滚动浏览被隐藏部分）
				 */
				int bitMapWidth = bitmap.getWidth();
				int bitMapHeight = bitmap.getHeight();
				int imageViewWidth = image.getWidth();
				int imageViewHeight = image.getHeight();
				// Any zero size, such as a view that has not been laid out yet, skips the
				// adjustment and keeps the current scale type.
				if (bitMapWidth != 0 && bitMapHeight != 0 && imageViewWidth != 0 && imageViewHeight != 0) {
					// 按宽度缩放后，图片实际高度
					float renderHeight = bitMapHeight * 1.f * imageViewWidth / bitMapWidth;

					//图片实际高度与视图高度的比例，超过视图高度的为长图
					float ratio = renderHeight / imageViewHeight;
					// Example: a 1000x4000 bitmap in a 1080x1920 view renders 4000*1080/1000 =
					// 4320 high, giving a ratio of 2.25. It is therefore cropped centred, and
					// (4320-1920)/2 = 1200 is passed as the offset.
					if (ratio > 1) {
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);
						adjustImageOffset(image, (renderHeight - imageViewHeight) / 2);
					} else {
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
			}
		}

		/**
		 * Removes the path from the shared paths list, so getCount and the activity's indicator
		 * both see the new size.
		 */
		public void removeItem(int index) {
			paths.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the Glide target stored as the tag before the view is pooled, so a pending
			// load is dropped before the view serves another page; the drawable is nulled so the
			// view holds no bitmap.
			if (object instanceof PhotoView) {
				PhotoView view = (PhotoView) object;
				if (view.getTag() instanceof SimpleTarget) {
					Glide.with(activity).clear((SimpleTarget<?>) view.getTag());
				}
				view.setImageDrawable(null);
				cachedViews.add(view);
				container.removeView(view);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
			// what refreshes the pages after removeItem shifts the paths.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Takes a pooled view; destroyItem puts it back.
			final PhotoView photoView = cachedViews.remove(0);
			String videoPath = paths.get(position);

			container.addView(photoView);
			// A single progress bar is shared by all pages, and any page's finished load hides it.
			// The Glide target is kept as the view tag so destroyItem can clear it, and disk
			// caching is off for these loads.
			progressBar.setVisibility(View.VISIBLE);
			//使用Glide加载图片
			photoView.setTag(Glide.with(activity).asBitmap().load(videoPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
						// Bitmaps over 8192 pixels on either side are scaled by BitmapScaler with
						// 8192x8192 limits before display; smaller ones go to showBitmap
						// unchanged.
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
							progressBar.setVisibility(View.GONE);
							if (resource != null) {
								int width = resource.getWidth();
								int height = resource.getHeight();
								if(width>8192||height>8192){
									Bitmap bitmap = com.valdadex.android.imageselector.utils.BitmapScaler.scale(resource, 8192, 8192);
									showBitmap(photoView,bitmap);
								}else{
									showBitmap(photoView,resource);
								}
							}else{
								photoView.setImageBitmap(null);
							}
						}
					}));
			// Every page toggles the shared top bar on tap, reading topBarVisible as the current
			// state.
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topBarVisible) {
						hideTopBar();
					} else {
						showTopBar();
					}
				}
			});

			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private View topBar;
	/**
	 * Starts true because the bar is shown on open; it is flipped at the start of each show or
	 * hide, before the animation runs.
	 */
	private boolean topBarVisible = true;
	@Override
	public void onBackPressed() {
		// Back goes through finishWithResult instead of super, so a deletable preview still
		// returns its list.
		finishWithResult();
	}

	private void finishWithResult() {
		// When deleting was allowed, the caller gets RESULT_OK with the remaining paths, an empty
		// list after the last image was deleted.
		if (canDelete) {
			// 有删除功能才需要回调
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", paths);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_image_preview_back:
				finishWithResult();
				break;
			case R.id.lay_image_preview_delete:
				// 只剩一张图片时，删除后直接关闭
				if (paths.size() < 2) {
					paths.clear();
					finishWithResult();
					return;
				}
				int position = viewPager.getCurrentItem();
				if (position >= 0 && position < paths.size()) {
					adapter.removeItem(position);
					if (paths.size() == 1) {
						indicator.setText("1/1");
					} else {
						// After a removal, the same position shows the next image, or the previous
						// one if the last image was removed. Example: with 3 paths, deleting at
						// position 2 leaves 2 paths; 2 is not below 2, so the text reads 2/2.
						if (position < paths.size()) {
							indicator.setText((position + 1) + "/" + paths.size());
						} else {
							indicator.setText((position) + "/" + paths.size());
						}
					}
				}
				break;
		}
	}

	private void showTopBar() {
		topBarVisible = true;
		setSystemUiVisible(true);
		// Status bar flags change at once; 100 ms later the bar slides from its current
		// translation back to 0 over 300 ms and becomes visible when the slide starts.
		topBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (topBar != null) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY", topBar.getTranslationY(), 0)
							.setDuration(300);
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							if (topBar != null) {
								topBar.setVisibility(View.VISIBLE);
							}
						}
					});
					animator.start();
				}
			}
		}, 100);
	}

	private void hideTopBar() {
		topBarVisible = false;
		// Slides the bar up by its own height over 300 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getHeight()).setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Skipped if the bar was shown again during the slide; otherwise the bar is
				// removed from layout, and 5 ms later the status bar is hidden too.
				if (topBar != null && !topBarVisible) {
					topBar.setVisibility(View.GONE);
					topBar.postDelayed(new Runnable() {
						@Override
						public void run() {
							setSystemUiVisible(false);
						}
					}, 5);
				}
			}
		});
		animator.start();
	}

	/**
	 * 调整长图的偏移位置（主要是长图居中显示）
	 *
	 * @param imageView
	 * @param offset
	 */
	private void adjustImageOffset(PhotoView imageView, float offset) {
		// Reads the attacher's private Matrix field p by reflection, shifts it down by offset,
		// then invokes its private no-argument method l. Any reflection failure is printed, and
		// the offset is not applied.
		PhotoViewAttacher photoViewAttacher = imageView.getAttacher();
		try {
			Field supMatrixField = PhotoViewAttacher.class.getDeclaredField("p");
			supMatrixField.setAccessible(true);
			Matrix supMatrix = (Matrix) supMatrixField.get(photoViewAttacher);
			supMatrix.postTranslate(0, offset);
			Method checkAndDisplayMatrix = PhotoViewAttacher.class.getDeclaredMethod("l");
			checkAndDisplayMatrix.setAccessible(true);
			checkAndDisplayMatrix.invoke(photoViewAttacher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
