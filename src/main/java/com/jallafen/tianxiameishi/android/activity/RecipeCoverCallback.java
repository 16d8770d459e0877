package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.image.ImageLoader;

/** The shadow goes over the cover once the picture is shown. */
class RecipeCoverCallback implements ImageLoader.Callback {

	private final UserZoneActivity activity;
	private final View shadowView;

	RecipeCoverCallback(UserZoneActivity activity, View shadowView) {
		this.activity = activity;
		this.shadowView = shadowView;
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap) {
		shadowView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
	}
}
