package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.image.ImageLoader;

/** The shadow goes over the cover once the picture is shown. */
class PaiCoverCallback implements ImageLoader.Callback {

	private final View shadowView;

	PaiCoverCallback(UserZoneActivity activity, View shadowView) {
		this.shadowView = shadowView;
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap) {
		shadowView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
	}
}
