/*
 * Gallery adapter for the picture viewer that builds each page anew: a RelativeLayout with a
 * full-size MyImageView and a centred ProgressBar. Local paths are decoded in getView itself. Web
 * addresses go through ImageLoader, first the small picture when it is given and differs from the
 * full one, then the full one, whose listener hides the progress bar.
 */
package com.solvalor.imagewatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the picture viewer: one RelativeLayout per picture (as PicGallery expects) holding
 * a MyImageView tagged with the picture's path or URL, and a progress bar that shows until the
 * picture has come. The small picture, when given, shows meanwhile; a path that is not a web
 * address is a local file.
 */
@SuppressWarnings("deprecation")
public class PictureAdapter extends android.widget.BaseAdapter {

	private final Context context;
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> smallImagePaths = new ArrayList<String>();

	public PictureAdapter(Context context) {
		this.context = context;
	}

	public void setImagePaths(List<String> paths) {
		// Null becomes an empty list, so getCount gives 0.
		imagePaths = paths != null ? paths : new ArrayList<String>();
	}

	public void setSmallImagePaths(List<String> paths) {
		smallImagePaths = paths != null ? paths : new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a fresh page.
		RelativeLayout page = new RelativeLayout(context);
		page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		MyImageView image = new MyImageView(context);
		image.setId(R.id.picture_view_item_image);
		// This replaces the MATRIX scale type that MyImageView sets in its constructor.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(context);
		progress.setId(R.id.picture_view_item_progress);
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		page.addView(progress, center);

		String path = imagePaths.get(position);
		image.setTag(path);
		// A path not starting with http is decoded from disk at full size, and the progress bar is
		// hidden at once.
		if (path != null && !path.startsWith("http")) {
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			progress.setVisibility(View.GONE);
			return page;
		}
		// smallImagePaths may be shorter than imagePaths; a position past its end has no small
		// picture.
		String small = position < smallImagePaths.size() ? smallImagePaths.get(position) : null;
		if (small != null && !small.equals(path)) ImageLoader.display(image, small, 0);
		// This call retags the view with the full URL. The small picture therefore shows only when
		// ImageLoader had it in memory, and a fetched small picture that arrives later is dropped.
		ImageLoader.display(image, path, 0, new ImageLoadListener() {
			@Override
			public void onLoaded(ImageView view, Bitmap bitmap, String url, boolean fromCache) {
				// Hidden on success and failure alike, but only when the view still holds this URL
				// as the fetch ends.
				progress.setVisibility(View.GONE);
			}
		});
		return page;
	}
}
