package com.jallafen.tianxiameishi.android.widget.drag;

/** Where the current touch went down. */
class TouchState {
	int downX;
	int downY;
}
