/*
 * Reports each scroll position change of the scroll view to one optional listener, after the
 * inherited handling has run, so callers can react to the new and previous offsets.
 */
package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends com.valdadex.android.view.ObservableScrollView {

	public interface ScrollViewListener {
		/**
		 * <BR>
		 * [功能说明]滚动位置变化回调
		 * <BR>
		 * [调用方法]
		 * 
		 * @param scrollview
		 * @param x
		 * @param y
		 * @param oldx
		 * @param oldy
		 * @return void
		 */
		public void onScrollChanged(ObservableScrollView scrollview, int x,
				int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	/**
	 * onScrollChanged(1:滚动的位置x 2:滚动的位置y 3:变化前的x 4:变化前的y)
	 * 
	 * 1，当前的坐标，最上面为0，最下面为滚动条滚动的长度。 2，对应前面的ScrollY。 3，上次滚动条所在x位置, 第一次都为0。
	 * 4，上次滚动条所在y位置，第一次都为0。
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Checked on each change because no listener is required; the listener receives this view
		// along with the same four offsets.
		if (scrollListener != null)
			scrollListener.onScrollChanged(this, x, y, oldx, oldy);
	}

}
