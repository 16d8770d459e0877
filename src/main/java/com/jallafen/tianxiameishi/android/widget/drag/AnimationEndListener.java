/*
 * Finishes an animated move of a CellLayout child. The update listener wrote x and y directly
 * while the animation ran. Here the params' entry leaves runningAnimators, the params are marked
 * dirty and a layout is requested, so setup places the child at its cell again.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/** Once a cell's child has arrived, layout places it again from its cell. */
class AnimationEndListener implements Animator.AnimatorListener {

	private final CellLayout layout;
	private final CellLayoutParams params;
	private final View view;

	AnimationEndListener(CellLayout layout, CellLayoutParams params, View view) {
		this.layout = layout;
		this.params = params;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		layout.runningAnimators.remove(params);
		params.dirty = true;
		view.requestLayout();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
