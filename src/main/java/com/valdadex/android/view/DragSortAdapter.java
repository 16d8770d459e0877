package com.valdadex.android.view;

import android.widget.BaseAdapter;

/**
 * The adapter of a DragSortGridView: told when a cell is dragged onto another.
 */
public abstract class DragSortAdapter extends BaseAdapter {

    public abstract void onItemMoved(int from, int to);
}
