package com.jallafen.tianxiameishi.android.widget.drag;

/** Closes the gap: the cells between the empty cell and the target move one step into it. */
class CellMoveTask implements Runnable {

	private final CellLayout layout;

	CellMoveTask(CellLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		CellLayout.shiftCells(layout, layout.removedCell, layout.targetCell.clone());
	}
}
