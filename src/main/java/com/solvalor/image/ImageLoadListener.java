package com.solvalor.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Told when ImageLoader has set a picture (bitmap null when it could not be had). */
public interface ImageLoadListener {

	default void onLoaded(ImageView view, Bitmap bitmap, String url, boolean fromCache) {
		onImageLoaded(view, bitmap, url, fromCache);
	}

	default void onImageLoaded(ImageView view, Bitmap bitmap, String url, boolean fromCache) {
	}
}
