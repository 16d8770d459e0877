package com.jallafen.tianxiameishi.android.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.image.ImageLoader;

/** The side menu's avatar: the default one when the picture fails to load. */
class AvatarLoadCallback implements ImageLoader.Callback {

	AvatarLoadCallback(PersonalView view) {
	}

	@Override
	public void onLoaded(ImageView imageView, Bitmap bitmap) {
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.corner_avatar);
		}
	}
}
