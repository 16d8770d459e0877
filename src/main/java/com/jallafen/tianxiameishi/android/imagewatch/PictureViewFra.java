/*
 * Shows the activity's images in a swipeable gallery and turns gestures on it into actions. The
 * host activity supplies the full-size path list, the thumbnail path list and the starting index,
 * and the fragment hands these to the gallery's adapter. A gesture detector on the gallery sends
 * taps to the inner listener. A single tap closes the viewer, a double tap toggles zoom, and a
 * long press offers to copy the current image into a photo folder on external storage.
 */
package com.jallafen.tianxiameishi.android.imagewatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.WatchImageActivity;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.utils.FileUtils;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureViewFra extends Fragment {
	private static final String TAG = "PictureViewFra";
	private GalleryAdapter mAdapter;
	WatchImageActivity mActivity;
	private boolean mTweetShow = false;
	PicGallery gallery;

	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast means this fragment only works inside WatchImageActivity; any other host throws
		// ClassCastException here, before the view exists.
		mActivity = (WatchImageActivity) getActivity();

		return inflater.inflate(R.layout.picture_view, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(),
				new MySimpleGesture(PictureViewFra.this)));

		// Both path lists come from fields the activity filled before this fragment was attached,
		// so the activity must set them first.
		mAdapter = new GalleryAdapter(getActivity());
		mAdapter.setData(mActivity.imagePaths);
		mAdapter.setSmallData(mActivity.imageSmallPaths);
		gallery.setAdapter(mAdapter);
		// Returning false leaves long clicks unconsumed; the save dialog is driven by the gesture
		// detector's onLongPress instead.
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		// Opens the gallery on the image the activity was started with, not on the first one.
		gallery.setSelection(mActivity.index);
	}

	/**
	 * Holds the fragment explicitly and reads its gallery and activity through that reference on
	 * every gesture.
	 */
	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		final PictureViewFra fragment;

		MySimpleGesture(PictureViewFra fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			View view = fragment.gallery.getSelectedView();
			View progress = null;
			if (view != null) {
				view = (View) view.getParent();
				progress = view.findViewById(R.id.picture_view_item_progress);
			}
			// The viewer closes only once the item's progress view is GONE, so taps while an image
			// is still loading, or with no selected item, are ignored; the tap is still consumed.
			if (progress != null
					&& progress.getVisibility() == View.GONE) {
				fragment.mActivity.finish();
				fragment.mActivity.overridePendingTransition(0,
						R.anim.watch_activity_out_anim);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			final View view = fragment.gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				// Toggles zoom: any scale above the minimum snaps back to minimum, otherwise it
				// jumps to maximum.
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			View selectVIew = fragment.gallery.getSelectedView();
			if (selectVIew != null) {
				View view = (View) selectVIew.getParent();
				view = view.findViewById(R.id.picture_view_item_image);
				final MyImageView imageView = (MyImageView) view;
				// The image view's tag holds the source path or URL; a missing or empty tag means
				// there is nothing to save.
				if (imageView.getTag() == null || imageView.getTag().equals("")) {
					return;
				}
				// Without mounted external storage there is nowhere to write, so no dialog is
				// shown.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.mActivity);
				builder.setMessage("确定要保存这张图片吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						File appDir = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/valdadex/photo/");
						if (!appDir.exists()) {
							appDir.mkdirs();
						}
						String path = (String) imageView.getTag();
						// remote images are read from their local cache file
						if (path.contains("http://") || path.contains("https://")) {
							path = ImageLoader.getCachePath(path);
						}
						// A null cache path becomes an empty path here because new File(null)
						// would throw NullPointerException.
						File src = new File(path == null ? "" : path);
						if (src.exists()) {
							// The file name carries a second-resolution timestamp, so saves in
							// different seconds get distinct names.
							String dateStr = new SimpleDateFormat(
									"yyyyMMddHHmmss", Locale.CHINA)
									.format(new Date());
							String fileName = "IMG-" + dateStr + ".jpg";
							File dest = new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/valdadex/photo/" + fileName);
							try {
								FileUtils.copyFile(src, dest);
								ToastUtil.showTextToast(fragment.mActivity,
										"图片保存到 " + dest.getPath());
								// A scan-file broadcast for the new file asks the media scanner to
								// pick it up.
								fragment.mActivity
										.sendBroadcast(new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
												Uri.fromFile(dest)));
								// Returning after success keeps the failure toast below for a
								// missing source file or a copy that threw.
								return;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						ToastUtil.showTextToast(fragment.mActivity, "保存图片失败");
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

}
