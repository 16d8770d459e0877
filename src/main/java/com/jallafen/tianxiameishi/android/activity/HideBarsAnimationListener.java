/*
 * Waits for the end of the bars' slide-out animation on the portrait recipe detail screen, then
 * hides the banner and the bottom menu.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;
import android.view.animation.Animation;

/** Once the bars have slid out they are removed. */
class HideBarsAnimationListener implements Animation.AnimationListener {

	private final RecipeDetailPortActivity activity;

	HideBarsAnimationListener(RecipeDetailPortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE, unlike INVISIBLE, also frees the space the bars took in the layout.
		activity.bannerView.setVisibility(View.GONE);
		activity.bottomMenu.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
