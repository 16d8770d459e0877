package com.solvalor.adapter;

import android.widget.BaseAdapter;

/** The adapter of a DragSortGridView: told when a dragged item is dropped at another place. */
public abstract class DragSortBaseAdapter extends BaseAdapter {

	/** The item at from now stands at to. */
	public abstract void moveItem(int from, int to);
}
