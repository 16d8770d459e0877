/*
 * Extends ScrollView so each scroll change is passed on to up to two optional listeners: one gets
 * the raw old and new positions, the other only whether the end of the content is now in view.
 */
package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scrolling to a listener. */
public class MyScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		/** The view stopped scrolling. */
		default void onScrollIdle() {
		}
	}

	public interface ScrollViewListener {
		/** isBottom: the view shows the end of its content. */
		void onScrollChanged(ScrollView view, boolean isBottom);
	}

	private OnScrollChangedListener scrollChangedListener;
	private ScrollViewListener scrollViewListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollChangedListener(OnScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null)
			scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		// At the end when scrollY plus the view's own height reaches the first child's height;
		// e.g. child 2000, view 800, scrollY 1200 gives true. With no child it is false.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this,
					getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight());
	}
}
