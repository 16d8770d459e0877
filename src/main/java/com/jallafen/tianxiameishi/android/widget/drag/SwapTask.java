package com.jallafen.tianxiameishi.android.widget.drag;

/** Moves the rows between the dragged view's empty cell and the hovered one into the gap. */
class SwapTask implements Runnable {

	private final ListSwapLayout layout;

	SwapTask(ListSwapLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		ListSwapLayout.shiftViews(layout, layout.dragCell, layout.hoverCell.clone());
	}
}
