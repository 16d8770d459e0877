/*
 * Draws a header view over the top of a list and keeps it matched to the section at the first
 * visible row. Each measure pass sizes the header. Each layout pass places it and asks the
 * adapter, through updateHeader, whether to hide it, pin it or push it up as the next section
 * arrives. Each draw pass paints it above the rows. The adapter must implement PinnedHeaderAdapter
 * and be set before a header is laid out.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	/** 适配器的封装 */
	private PinnedHeaderAdapter adapter;
	/** 始终停留在Listview顶端的view */
	private View pinnedHeader;
	/** 是否在顶端可见 */
	private boolean headerVisible = true;
	/** 顶端view的宽高 */
	private int headerHeight, headerWidth;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * <BR>
	 * [功能说明] 设置头部view
	 * <BR>
	 * [调用方法]
	 * 
	 * @param view
	 * @return void
	 */
	public void setPinnedHeader(View view) {
		pinnedHeader = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Casting here means an adapter lacking PinnedHeaderAdapter fails at once with
		// ClassCastException.
		this.adapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			/** 使用父视图给出的widthSpec 和Spec */
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			// Measured with the list's own specs; the size is kept for later layout calls.
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			// Placed at the top first, then adjusted for the state of the first visible row.
			updateHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * <BR>
	 * [功能说明]ListView的绘制，先绘制本体，在绘制出头部view固定在Listview的顶部
	 * <BR>
	 * [调用方法]
	 * 
	 * @param canvas
	 * @return void
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers them.
		if (pinnedHeader != null && headerVisible)
			drawChild(canvas, pinnedHeader, getDrawingTime());
	}

	/**
	 * <BR>
	 * [功能说明]更新头部view
	 * <BR>
	 * [调用方法]
	 * 
	 * @param position
	 * @return void
	 */
	public void updateHeader(int position) {
		if (pinnedHeader == null)
			return;
		int state = adapter.getPinnedHeaderState(position);
		// Any state other than 0, 1 or 2 leaves visibility and position unchanged.
		switch (state) {
		case 0:// 隐藏头部
			headerVisible = false;
			break;
		case 1:// 头部固定在顶端
			adapter.configurePinnedHeader(pinnedHeader, position, 0);
			headerVisible = true;
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);// 不动
			break;
		case 2:// 头部被下一项向上推
			adapter.configurePinnedHeader(pinnedHeader, position, 0);
			headerVisible = true;
			View firstView = getChildAt(0);
			if (firstView != null) {
				int offectY = firstView.getBottom();
				// If the first row ends at 20 px and the header is 60 px tall, y is 20 - 60 = -40,
				// so the header spans -40 to 20 and its bottom meets the row's bottom; once the
				// row ends at 60 or lower, y is 0.
				int height = pinnedHeader.getHeight();
				// 屏幕Y
				int y = offectY < height ? offectY - height : 0;
				if (pinnedHeader.getTop() != y)// 伴着滚动
					pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
			}
			break;
		}
	}

	/*********** 该封装应该由开发者自己来实现 *********************/
	public interface PinnedHeaderAdapter {
		/**
		 * <BR>
		 * [功能说明]获取当前listview的头部view的状态
		 * <BR>
		 * [调用方法]
		 * 
		 * @param position
		 * @return int
		 */
		public int getPinnedHeaderState(int position);

		/**
		 * <BR>
		 * [功能说明] 配置头部view
		 * <BR>
		 * [调用方法]
		 * 
		 * @param header
		 * @param position
		 * @param alpha
		 * @return void
		 */
		public void configurePinnedHeader(View header, int position, int alpha);
	}
}
