/*
 * Shows one image, given by URL, in a zoomable SubsamplingScaleImageView. newInstance stores the
 * URL in the arguments, and onCreate reads it back. loadImage runs only when both the visibility
 * hint and the activity-created flag are true, so it is called from setUserVisibleHint and from
 * onActivityCreated, and whichever comes second actually starts the load. Glide downloads the
 * file, its pixel size picks a fit-to-screen or fill-width display, and the host activity's
 * LoadCallback and postponed enter transition are notified of the result.
 */
package com.valdadex.android.imageReview.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;

public class ImageDetailFragment extends Fragment {

	public interface LoadCallback {
		void onLoadStarted();

		void onLoadSucceeded();

		void onLoadFailed();
	}

	public interface ReloadListener {
		void onReload();
	}

	/**
	 * Together with isVisibleToUser, gates loadImage. It is cleared when the page is hidden, so a
	 * later visible hint loads again only after onActivityCreated sets it.
	 */
	private boolean isActivityCreated = false;
	private boolean isVisibleToUser = false;
	private LoadCallback loadCallback;
	private SubsamplingScaleImageView imageView;
	private String url;
	private ReloadListener reloadListener;
	/**
	 * Display size in pixels, filled in onCreateView and read in onResourceReady to choose the
	 * scale.
	 */
	private int screenHeight;
	private int screenWidth;

	public static ImageDetailFragment newInstance(String url) {
		final ImageDetailFragment imageDetailFragment = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", url);
		imageDetailFragment.setArguments(args);

		return imageDetailFragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;
		// A hint that arrives before onActivityCreated does nothing here; onActivityCreated then
		// starts the load.
		if (isVisibleToUser) {
			loadImage();
		} else {
			isActivityCreated = false;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Callbacks go to the host only if it implements LoadCallback; otherwise loadCallback
		// stays null and each notification is skipped.
		if (getActivity() instanceof LoadCallback) {
			loadCallback = (LoadCallback) getActivity();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		loadCallback = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Missing arguments leave url empty.
		this.url = (args != null ? args.getString("url", "") : "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.jallafen.tianxiameishi.android.R.layout.lay_imagereview_detail, container, false);

		imageView = ((SubsamplingScaleImageView) view.findViewById(com.jallafen.tianxiameishi.android.R.id.image));

		imageView.setMaxScale(15.0F);
		imageView.setZoomEnabled(true);
		// Reset again per image in onResourceReady; this is the setting until a file arrives.
		imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);

		WindowManager wm = getActivity().getWindowManager();
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		isActivityCreated = true;

		loadImage();
	}

	private void loadImage() {
		if (isVisibleToUser && isActivityCreated) {
			// The reload listener is told before each load begins.
			if (reloadListener != null) {
				reloadListener.onReload();
			}
			// downloadOnly delivers a File rather than a decoded image, and DiskCacheStrategy.DATA
			// keeps the downloaded data in Glide's disk cache.
			Glide.with(this).downloadOnly().load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
				.into(new SimpleTarget<File>() {

					@Override
					public void onResourceReady(final File resource, Transition<? super File> transition) {
						// The file is fully decoded just to read its dimensions.
						int width = (BitmapFactory.decodeFile(resource.getAbsolutePath())).getWidth();
						int height = (BitmapFactory.decodeFile(resource.getAbsolutePath())).getHeight();

						// Scale that makes the image exactly screen-wide: a 1080-pixel screen and
						// a 540-pixel image give 2.0.
						float density = (float) screenWidth / (float) width;

						// On a 1080x1920 screen (ratio 1.78), a 1000x3000 image has height at
						// least 1920 and ratio 3.0, so it takes the tall branch; a 1000x1500 image
						// has ratio 1.5 and is shown here.
						if (height < screenHeight || (float) height / width < (float) screenHeight / screenWidth) {
							imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
							imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
							imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
						} else {
							// Tall image: fill the screen width and start at the top
							imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);

							imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(density, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));

						}
						// The transition is resumed on both success and failure, so the activity
						// is not left waiting for it.
						ActivityCompat.startPostponedEnterTransition(getActivity());
						if (loadCallback != null) {
							loadCallback.onLoadSucceeded();
						}
					}

					@Override
					public void onLoadStarted(Drawable drawable) {
						super.onLoadStarted(drawable);
						if (loadCallback != null) {
							loadCallback.onLoadStarted();
						}
					}

					@Override
					public void onLoadFailed(Drawable drawable) {
						super.onLoadFailed(drawable);
						ActivityCompat.startPostponedEnterTransition(getActivity());
						if (loadCallback != null) {
							loadCallback.onLoadFailed();
						}
					}
				});
		}
	}

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the bitmap resources held by the view created in onCreateView.
		imageView.recycle();
	}
}
