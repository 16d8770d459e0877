/*
 * Finishes an animated move of a ListSwapLayout row. It removes the row's params from
 * runningAnimators, sets layoutPending and requests a layout, so the next pass places the row from
 * its cell rather than from the animated left and top.
 */
package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/** Once a row has arrived, layout places it again from its cell. */
class SwapAnimationListener implements Animator.AnimatorListener {

	private final ListSwapLayout layout;
	private final ListSwapLayout.LayoutParams params;
	private final View view;

	SwapAnimationListener(ListSwapLayout layout, ListSwapLayout.LayoutParams params, View view) {
		this.layout = layout;
		this.params = params;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// runningAnimators is keyed by the row's params, so the entry for this row goes once its
		// animation ends.
		layout.runningAnimators.remove(params);
		params.layoutPending = true;
		view.requestLayout();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
