package com.jallafen.tianxiameishi.android.widget.drag;

import android.view.View;

/** A cell's tag: its view, its place in the grid and its 1-based position after the fixed cells. */
public class CellTag {
	public int position;
	public View view;
	public int column;
	public int row;
}
