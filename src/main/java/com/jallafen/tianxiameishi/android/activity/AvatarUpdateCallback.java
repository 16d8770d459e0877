package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.image.ImageLoader;

/** The zone's avatar: the default one when the picture fails to load. */
class AvatarUpdateCallback implements ImageLoader.Callback {

	private final UserZoneActivity activity;

	AvatarUpdateCallback(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap) {
		if (bitmap == null) {
			view.setImageResource(R.drawable.corner_avatar);
		}
	}
}
