/*
 * Shows a recipe's step pictures full screen in a swipeable pager, with a "n/total" counter and
 * the step's note under the current page. onCreate reads the recipe and start index from the
 * intent, and initViews wires the pager, its adapter and the save button. The adapter draws
 * PhotoViews from the shared spareViews pool and returns them on destroy. Each view loads its
 * picture asynchronously with Glide and is tagged with its position so that late results are
 * dropped. A downward swipe closes the screen, and the save button goes through a storage
 * permission request before the current step's picture is saved.
 */
package com.valdadex.android.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.imageselector.utils.BitmapScaler;
import com.valdadex.android.imageselector.view.MyViewPager;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.PermissionUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class RecipeBigPicStepActivity extends MscBaseActivity {

	private RecipeInfoModle recipeInfo;
	private int startIndex = 0;

	private TextView indicatorView;
	private TextView msgView;
	private MyViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private ProgressBar progressBar;

	// Pool of PhotoViews reused by the pager adapter
	private List<PhotoView> spareViews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the serialized recipe under "info" there is nothing to show, so the activity
		// closes before any layout is set.
		recipeInfo = (RecipeInfoModle) getIntent().getSerializableExtra("info");
		if (recipeInfo == null) {
			finish();
			return;
		}

		// An out-of-range index falls back to the first step. For example, "indicator" 5 with 3
		// steps gives startIndex 0.
		startIndex = getIntent().getIntExtra("indicator", 0);
		if (startIndex < 0 || startIndex >= recipeInfo.steps.size()) {
			startIndex = 0;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_recipe_bigpicstep);
		setFullScreen(false);
		initViews();
	}

	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		} else {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	private void initViews() {
		progressBar = findViewById(R.id.activity_recipe_bigpicstep_progressbar);
		viewPager = findViewById(R.id.activity_recipe_bigpicstep_viewpager);

		setupPager(viewPager);

		indicatorView = findViewById(R.id.activity_recipe_bigpicstep_indicator);
		msgView = findViewById(R.id.activity_recipe_bigpicstep_msg);

		// The permission result comes back through onRequestPermissionsResult, which hands it to
		// the same helper class.
		findViewById(R.id.activity_recipe_bigpicstep_save).setOnClickListener(v -> RecipeBigPicStoragePermission.requestStoragePermission(RecipeBigPicStepActivity.this));

		adapter = new PhotoPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so page 0 of 3 reads "1/3". A step with no "note"
				// shows empty text.
				indicatorView.setText((position + 1) + "/" + recipeInfo.steps.size());
				msgView.setText(StringUtils.nullToEmpty(recipeInfo.steps.get(position).get("note")));
			}
		});
		// The listener is not called for the initial page, so the counter and note are filled in
		// by hand for startIndex.
		viewPager.setCurrentItem(startIndex);
		indicatorView.setText((startIndex + 1) + "/" + recipeInfo.steps.size());
		msgView.setText(StringUtils.nullToEmpty(recipeInfo.steps.get(startIndex).get("note")));

	}

	/**
	 * Pages are the recipe's steps, and each page's view is a PhotoView taken from spareViews.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		public PhotoPagerAdapter() {
			// The pool is filled once with four PhotoViews, all created on this activity.
			fillSparePool();
		}

		private void fillSparePool() {
			for (int i = 0; i < 4; i++) {
				PhotoView photoView = new PhotoView(activity);
				photoView.setAdjustViewBounds(true);
				spareViews.add(photoView);
			}
		}

		// Crops tall images to the view width and shifts them so the top part is shown
		private void fitBitmap(PhotoView photoView, Bitmap bitmap) {
			photoView.setImageBitmap(bitmap);
			if (bitmap != null) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				int viewWidth = photoView.getWidth();
				int viewHeight = photoView.getHeight();
				if (bitmapWidth == 0 || bitmapHeight == 0 || viewWidth == 0 || viewHeight == 0) {
					return;
				}
				// The image is taller than the view in proportion. For example, a 1000x3000 bitmap
				// (ratio 3.0) in a 1080x1920 view (ratio about 1.78) scales to 3240 px high,
				// giving top = (3240 - 1920) / 2 = 660, so CENTER_CROP's centred view is shifted
				// down by 660 px. A view that is not yet measured has width or height 0 and
				// returns early, after the bitmap has been set.
				if (((bitmapHeight * 1.0f) / bitmapWidth) > (viewHeight * 1.0f / viewWidth)) {
					photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					float top = (bitmapHeight * 1.0f * viewWidth / bitmapWidth - viewHeight) / 2;
					offsetImage(photoView, top);
				} else {
					photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof PhotoView) {
				PhotoView view = (PhotoView) object;
				// Clearing the tag makes any Glide result still pending for this view fail the
				// position check in onResourceReady.
				view.setImageDrawable(null);
				view.setTag(null);
				spareViews.add(view);
				container.removeView(view);
			}
		}

		@Override
		public int getCount() {
			return recipeInfo.steps.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every item counts as changed, so notifyDataSetChanged destroys and recreates all
			// live pages instead of keeping them.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The picture URL comes from the step's "bigpic" entry. The tag records which position
			// this recycled view now belongs to.
			PhotoView photoView = spareViews.remove(0);
			String imgPath = recipeInfo.steps.get(position).get("bigpic");
			photoView.setTag(position);
			container.addView(photoView);

			progressBar.setVisibility(View.VISIBLE);

			Glide.with(activity).asBitmap().load(imgPath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					progressBar.setVisibility(View.GONE);
					// The view may have been recycled for another page before the load finished,
					// and then this bitmap is discarded.
					if (!Integer.valueOf(position).equals(photoView.getTag())) {
						return;
					}
					if (resource != null) {
						int bitmapWidth = resource.getWidth();
						int bitmapHeight = resource.getHeight();

						// Bitmaps wider or taller than 8192 px go through BitmapScaler.scale with
						// 8192 limits before display.
						if (bitmapWidth > 8192 || bitmapHeight > 8192) {
							Bitmap scaleBitmap = BitmapScaler.scale(resource, 8192, 8192);
							fitBitmap(photoView, scaleBitmap);
						} else {
							fitBitmap(photoView, resource);
						}
					} else {
						photoView.setImageBitmap(null);
					}

					// Zoom is turned off after every successful load, so the pictures can only be
					// swiped, not pinched.
					photoView.setZoomable(false);
				}
			});
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * The start point of the current gesture, used by the swipe-to-close check.
	 */
	private float touchDownY, touchDownX;

	// A mostly vertical downward swipe of more than 100px closes the page
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = ev.getX();
				touchDownY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// With a second finger, the start Y is moved to screenHeight. The close test then
				// needs the lift to be more than 100 px below that, so multi-finger gestures do
				// not close the page.
				touchDownY = screenHeight;
				break;
			case MotionEvent.ACTION_UP:
				// For example, a press at (500, 300) and a lift at (520, 450) moves 150 down and
				// 20 across, so the page finishes.
				if (touchDownY + 100 < ev.getY() && Math.abs(ev.getX() - touchDownX) < Math.abs(ev.getY() - touchDownY)) {
					finish();
				}
				break;
		}
		// The event is always passed on, so the pager still swipes and the buttons still click
		// during the gesture.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RecipeBigPicStoragePermission.handleStoragePermissionResult(RecipeBigPicStepActivity.this, requestCode, grantResults);
	}

	// Translates the attacher's internal matrix vertically and reapplies it via reflection
	private void offsetImage(PhotoView photoView, float offset) {
		PhotoViewAttacher attacher = photoView.getAttacher();
		try {
			// The declared field "k" is read as a Matrix and translated, and then the declared
			// method "o" is invoked. Any lookup or access failure is only printed, and the image
			// stays at its CENTER_CROP position.
			Field field = PhotoViewAttacher.class.getDeclaredField("k");
			field.setAccessible(true);
			Matrix baseMatrix = (Matrix) field.get(attacher);
			baseMatrix.postTranslate(0, offset);

			Method method = PhotoViewAttacher.class.getDeclaredMethod("o");
			method.setAccessible(true);
			method.invoke(attacher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean useImmersive() {
		return false;
	}

	/**
	 * These package-private methods can be called by classes in the same package.
	 */
	void onStoragePermissionDenied() {
		ToastUtil.showToast(activity, "获取权限失败");
	}

	void showStorageRationale(final PermissionRequest request) {
		DialogUtil.showDialog(activity, "", "需要开启读写手机存储空间的权限", "设置", "不开启", () -> request.proceed(), () -> request.cancel(), null);
	}

	void onStorageNeverAskAgain() {
		DialogUtil.showDialog(activity, "", "需要开启读写手机存储空间的权限", "去开启", "取消", () -> PermissionUtil.openAppSettings(activity), null, null);
	}

	void openImagePreview() {
		// The current page's "p800_pic" URL, not the "bigpic" one shown in the pager, is passed to
		// saveImageFromUrl.
		ImagePreviewActivity.saveImageFromUrl(activity, recipeInfo.steps.get(viewPager.getCurrentItem()).get("p800_pic"));
	}
}
