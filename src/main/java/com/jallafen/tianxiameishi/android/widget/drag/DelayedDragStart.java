package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

/** Ends a drag: the floating image goes and the dragged row is put in the cell left for it. */
class DelayedDragStart implements Runnable {

	private final ListSwapLayout layout;
	private final View view;

	DelayedDragStart(ListSwapLayout layout, View view) {
		this.layout = layout;
		this.view = view;
	}

	@Override
	public void run() {
		layout.endDragOnLayer();
		if (view.getParent() == null) {
			layout.addChild(view, -1, view.getId(),
					new ListSwapLayout.LayoutParams(layout.dragCell[0], layout.dragCell[1]));
		}
		view.setVisibility(View.VISIBLE);
	}
}
