package com.solvalor.image;

import android.widget.ImageView;

/** Sets the picture of a URL on an ImageView, through ImageLoader. */
public class UrlImageViewHelper {

	public static void setUrlDrawable(ImageView view, String url, int defaultRes) {
		ImageLoader.display(view, url, defaultRes);
	}

	public static void setUrlDrawable(ImageView view, String url) {
		ImageLoader.display(view, url, 0);
	}
}
