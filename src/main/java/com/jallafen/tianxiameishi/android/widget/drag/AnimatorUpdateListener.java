/*
 * Moves a CellLayout child on each animation frame. It writes the interpolated pixel position into
 * the child's params and requests a layout, which reads x and y.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;

/** Moves a cell's child from its old to its new position as the animation runs. */
class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private final CellLayoutParams params;
	private final int startX, endX, startY, endY;
	private final View view;

	AnimatorUpdateListener(CellLayout layout, CellLayoutParams params, int startX, int endX,
			int startY, int endY, View view) {
		this.params = params;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is cast to Float, so the animator must animate floats. With start
		// 100, end 300 and f of 0.5, x becomes 200; the int cast drops any fraction toward zero.
		float f = (Float) animation.getAnimatedValue();
		params.x = (int) (startX + (endX - startX) * f);
		params.y = (int) (startY + (endY - startY) * f);
		view.requestLayout();
	}
}
