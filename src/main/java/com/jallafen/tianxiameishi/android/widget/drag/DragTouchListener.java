package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the floating drag image move the drag, as touches on the layer do. */
class DragTouchListener implements View.OnTouchListener {

	private final DragLayer layer;

	DragTouchListener(DragLayer layer, ListSwapLayout swapLayout) {
		this.layer = layer;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return layer.onTouchEvent(event);
	}
}
