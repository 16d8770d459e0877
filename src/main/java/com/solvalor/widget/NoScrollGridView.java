/*
 * Makes a grid measure to its full content height rather than scroll, by giving the inherited
 * measuring an effectively unlimited height limit.
 */
package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends com.valdadex.android.view.NoScrollGridView {
	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param context
	 *            context
	 * @param attrs
	 *            attrs
	 */
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context) {
		super(context);
	}

	/**
	 * 以AT_MOST模式给出最大高度，使GridView展开显示全部内容
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two since a measure spec holds its mode in the top two bits, leaving
		// thirty bits for the size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
