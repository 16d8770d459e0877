/*
 * Draws and picks from the items of a WheelAdapter. onMeasure sizes the view from the text height
 * and visibleItems, and onDraw paints the rows around currentItem. Touch moves count whole rows
 * and pass them to setCurrentItem, which clamps the index and notifies listeners only when the
 * item really changes.
 */
package com.solvalor.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: visibleItems rows of the adapter's items with the current one in the middle,
 * in dark text; a drag moves the current item by one row per row height, telling the listeners,
 * and stops at the first and the last item.
 */
public class WheelView extends View {

	private WheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The y position that drag distance is measured from; after each step it moves to the current
	 * touch, so a leftover part of a row is dropped (a 100px drag with 64px rows moves one item
	 * and discards 36px).
	 */
	private float downY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(UiUtils.dip2px(context, 16));
	}

	public void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter<?> getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is clamped to the adapter's range (index 12 with 10 items becomes 9). With no
	 * items, the index is stored (at least 0) without telling any listener.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0)
			index = Math.max(0, Math.min(index, count - 1));
		if (count == 0 || index == currentItem) {
			currentItem = Math.max(0, index);
			invalidate();
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy, so a listener can add listeners during onChanged without breaking
		// the loop.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners))
			l.onChanged(this, old, index);
		invalidate();
	}

	private float rowHeight() {
		// A row is twice the text size, so the 16dip text gives 32dip rows.
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets the parent's height limit override the wanted visibleItems rows.
		int h = (int) (rowHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		// With integer division, 5 visible items draw offsets -2 to 2; an even count such as 4
		// also draws 5 rows.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			// Rows before the first item or after the last come back null and are left blank.
			if (text == null)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Moving the baseline down by a third of the text size roughly centres each line on
			// its row's middle.
			canvas.drawText(text, getWidth() / 2f, centerY + i * row + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving the finger up gives a positive count and later items; the cast truncates
			// toward zero, so a partial row does not count.
			int rows = (int) ((downY - event.getY()) / rowHeight());
			if (rows != 0) {
				setCurrentItem(currentItem + rows);
				downY = event.getY();
			}
		}
		// Taking every event keeps the move events coming after the initial press.
		return true;
	}
}
