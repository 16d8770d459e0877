/*
 * Moves a ListSwapLayout row on each frame. It interpolates the row's params.left and params.top
 * between the old and new place, then requests a layout so the row is drawn there.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;

/** Moves a row from its old to its new place as the animation runs. */
class SwapAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private final ListSwapLayout.LayoutParams params;
	private final int preLeft, newLeft, preTop, newTop;
	private final View view;

	SwapAnimationUpdateListener(ListSwapLayout layout, ListSwapLayout.LayoutParams params, int preLeft,
			int newLeft, int preTop, int newTop, View view) {
		this.params = params;
		this.preLeft = preLeft;
		this.newLeft = newLeft;
		this.preTop = preTop;
		this.newTop = newTop;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value must be a Float. With preTop 0, newTop 120 and f of 0.25, top becomes
		// 30; the int cast drops any fraction toward zero.
		float f = (Float) animation.getAnimatedValue();
		params.left = (int) (preLeft + (newLeft - preLeft) * f);
		params.top = (int) (preTop + (newTop - preTop) * f);
		view.requestLayout();
	}
}
