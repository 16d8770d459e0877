/*
 * Builds a full-screen page for each picture path, made of a MyImageView under a centred
 * ProgressBar. Paths starting with http go through ImageLoader, and the progress bar is hidden
 * when its callback fires. Any other path is decoded directly as a local file.
 */
package com.jallafen.tianxiameishi.android.imagewatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.adapter.DataListAdapter;
import com.jallafen.tianxiameishi.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A page per picture; the progress bar shows until the picture has come. A path that is not a web
 * address is a local file.
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends DataListAdapter<String> {

	private List<String> smallData = new ArrayList<String>();

	public GalleryAdapter(Context context) {
		super(context);
	}

	public void setSmallData(List<String> smallData) {
		this.smallData = smallData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh page is built on every call and convertView is not reused, so each page has its
		// own image and progress bar.
		FrameLayout page = new FrameLayout(context);
		page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		MyImageView image = new MyImageView(context);
		// The ids let code holding a page find its image and progress bar with findViewById.
		image.setId(R.id.picture_view_item_image);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(context);
		progress.setId(R.id.picture_view_item_progress);
		page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		String big = data.get(position);
		// The tag keeps the full-size path. ImageLoader does not use it, because it tracks views
		// in its own map.
		image.setTag(big);
		// A local file is decoded synchronously on the UI thread, and the progress bar is hidden
		// immediately. A null path falls through to ImageLoader, which shows only the placeholder
		// and never calls back, so the spinner stays visible.
		if (big != null && !big.startsWith("http")) {
			image.setImageBitmap(android.graphics.BitmapFactory.decodeFile(big));
			progress.setVisibility(View.GONE);
		} else {
			ImageLoader.display(image, big, R.drawable.pic_loading_icon, new ImageLoader.Callback() {
				@Override
				public void onLoaded(ImageView view, Bitmap bitmap) {
					// Hides the progress bar whether or not a bitmap arrived.
					progress.setVisibility(View.GONE);
				}
			});
		}
		return page;
	}
}
