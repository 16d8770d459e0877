package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid whose items a long press can move: with drag model 1 dragging is on. The last
 * footCount items (an "add" cell) keep their place.
 */
public class DragSortGridView extends GridView {

	private int dragModel = 0;
	private int footCount = 0;

	public DragSortGridView(Context context) {
		super(context);
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragModel(int dragModel) {
		this.dragModel = dragModel;
	}

	public void setFootNoPositionChangeItemCount(int count) {
		footCount = count;
	}

	/** Whether the item may be dragged: dragging is on and it is none of the fixed last items. */
	public boolean canDrag(int position) {
		return dragModel == 1 && getAdapter() != null && position < getAdapter().getCount() - footCount;
	}
}
