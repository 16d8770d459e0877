/*
 * An image callback that acts only on a failed load: a null bitmap puts the corner_avatar drawable
 * on the view, and any other result is left untouched.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.image.ImageLoader;

/** An author picture that fails to load leaves the default avatar. */
class AvatarLoadListener implements ImageLoader.Callback {

	private final RecipeDetailPortActivity activity;

	AvatarLoadListener(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap) {
		if (bitmap == null) {
			view.setImageResource(R.drawable.corner_avatar);
		}
	}
}
