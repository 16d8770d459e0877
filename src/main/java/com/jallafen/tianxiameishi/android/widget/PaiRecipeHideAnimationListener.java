/*
 * Runs when the hide animation of the full-mood overlay ends. It takes page.pageView out of its
 * parent and clears the field, so the next tap on the mood text can build the overlay again.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.view.ViewGroup;
import android.view.animation.Animation;

/** Once the full mood text has shrunk away it is removed. */
class PaiRecipeHideAnimationListener implements Animation.AnimationListener {

	private final PaiRecipeDetialPage page;

	PaiRecipeHideAnimationListener(PaiRecipeDetialPage page) {
		this.page = page;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (page.pageView != null && page.pageView.getParent() != null) {
			page.pageView.clearAnimation();
			((ViewGroup) page.pageView.getParent()).removeView(page.pageView);
		}
		// The field is cleared even when the view had no parent, so the page never holds a view
		// that is off the screen.
		page.pageView = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
