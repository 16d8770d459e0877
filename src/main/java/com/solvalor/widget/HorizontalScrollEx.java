/*
 * A HorizontalScrollView that reports every touch event to an optional listener before normal
 * dispatch. The listener thus sees events even when a child consumes them, and scrolling is left
 * unchanged.
 */
package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollEx extends HorizontalScrollView {

	public interface OnScrollTouchListener
	{
		void onScrollTouch(MotionEvent event);
	}

	private OnScrollTouchListener touchListener = null;

	public HorizontalScrollEx(Context context)
	{
		super(context);
	}

	public HorizontalScrollEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalScrollEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void set_listener(OnScrollTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The listener only observes, since its method returns nothing and dispatch continues as
		// usual.
		if (touchListener != null)
			touchListener.onScrollTouch(ev);

		return super.dispatchTouchEvent(ev);
	}
}
