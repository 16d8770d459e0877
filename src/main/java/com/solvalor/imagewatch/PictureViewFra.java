/*
 * Hosts the PicGallery inside WatchImageActivity, feeding it the activity's full and small image
 * paths and opening at the activity's currentIndex. The fragment must be attached to a
 * WatchImageActivity, whose lists must be filled before the view is created. Its GestureListener,
 * installed on the gallery as the detector, closes the viewer on a single tap once the item's
 * progress view is gone. A long press offers to copy the image to external storage, and a double
 * tap toggles between minimum and maximum zoom.
 */
package com.solvalor.imagewatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureViewFra extends Fragment {
	private PicGallery gallery;
	private PictureAdapter adapter;
	private boolean isLoaded = false;
	private WatchImageActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast fails if the fragment is attached to any other activity.
		activity = (WatchImageActivity) getActivity();
		return inflater.inflate(R.layout.lay_picture_view, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(), new GestureListener()));
		adapter = new PictureAdapter(getActivity());
		// The adapter receives the activity's lists built in its onCreate.
		adapter.setImagePaths(activity.imagePaths);
		adapter.setSmallImagePaths(activity.smallImagePaths);
		gallery.setAdapter(adapter);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Returning false leaves the long press unconsumed; saving is handled by the
				// detector's onLongPress.
				return false;
			}
		});

		gallery.setSelection(activity.currentIndex);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// getSelectedView returns the inner image, so its parent is used to reach the item
			// layout that holds the progress view.
			View selectedView = gallery.getSelectedView();
			View progressBar = null;
			if (selectedView != null) {
				progressBar = ((View) selectedView.getParent()).findViewById(R.id.picture_view_item_progress);
			}
			// The viewer closes only when the progress view exists and is GONE, so taps while an
			// image is still loading do nothing.
			if (progressBar != null && progressBar.getVisibility() == View.GONE) {
				activity.finish();
				activity.overridePendingTransition(0, R.anim.watch_activity_out_anim);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			View image = gallery.getSelectedView();

			if (image == null) {
				return;
			}

			final MyImageView imageView = (MyImageView) ((View) image.getParent()).findViewById(R.id.picture_view_item_image);

			// The tag holds the image's path or URL. A null or empty tag means there is nothing to
			// save.
			if (imageView.getTag() == null || imageView.getTag().equals("")) {
				return;
			}

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 如果内存卡读取受限直接返回
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("确定要保存这张图片吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The target folder under the external storage root is created if missing.
					File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/foodgallery/photo");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String url =(String) imageView.getTag();
					// Remote URLs are mapped to ImageLoader's cache file, while local paths are
					// used as they are.
					if (url.contains("http://") || url.contains("https://")) {
						url = ImageLoader.getCachePath(url);
					}
					File imageFile = new File(url);
					if (imageFile.exists()) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
						// The file name carries a timestamp down to the second, for example
						// IMG-20240101120000.jpg.
						String fileName = "IMG-" + sdf.format(new Date()) + ".jpg";
						File toFile = new File(Environment.getExternalStorageDirectory().getPath() + "/foodgallery/photo/" + fileName);
						try {
							FileUtils.copyFile(imageFile, toFile);
							UiUtils.showToast(activity, "图片保存到 " + toFile.getPath());
						} catch (Exception e) {
							e.printStackTrace();
							UiUtils.showToast(activity, "保存图片失败");
						}
					} else {
						// This branch runs when the source file is absent, for example a remote
						// image with no cached copy.
						UiUtils.showToast(activity, "保存图片失败");
					}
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

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View selectedView = gallery.getSelectedView();
			if (selectedView instanceof MyImageView) {
				MyImageView imageView = (MyImageView) selectedView;
				// Above minimum zoom a double tap returns to minimum; at or below it the image
				// zooms to maximum.
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}
	}
}
