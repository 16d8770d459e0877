/*
 * A list with a rounded-corner background that, on each touch down, picks a selector drawable
 * matching the pressed row's place in the list: single, first, last or middle.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallafen.tianxiameishi.android.R;

public class CornerListView extends ListView {

	public CornerListView(Context context) {
		this(context, null);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundResource(R.drawable.corner_list_bg);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			int itemnum = pointToPosition(x, y);
			// A touch outside any row leaves the current selector unchanged.
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			// With one row, position 0 is both first and last and gets the single-item drawable.
			// With four rows, 0 is first, 3 is last and 1–2 are middle.
			if (itemnum == 0 ) {
				if( itemnum == getAdapter().getCount() - 1 ){ // 单元素
					setSelector(R.drawable.corner_list_single_item);
				} else{ // 第一个元素
					setSelector(R.drawable.corner_list_first_item);
				}
			} else if (itemnum == getAdapter().getCount() - 1) { // 低端
				setSelector(R.drawable.corner_list_last_item);
			} else {
				setSelector(R.drawable.corner_list_item);
			}
		}
		}
		// The event still goes to ListView, so scrolling and item clicks work as usual.
		return super.onInterceptTouchEvent(ev);
	}
}
