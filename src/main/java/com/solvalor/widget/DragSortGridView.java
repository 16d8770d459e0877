package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.solvalor.adapter.DragSortBaseAdapter;

/**
 * A grid whose items a long press can move: with drag model 1 dragging is on. The pressed item
 * follows the finger and, dropped on another item, its adapter (a DragSortBaseAdapter) is told to
 * move it there. The last footCount items (an "add" cell) keep their place.
 */
public class DragSortGridView extends GridView {

	private int dragModel = 0;
	private int footCount = 0;
	private final GestureDetector detector;
	private int dragFrom = INVALID_POSITION;
	private View dragView;
	private float downX, downY;
	private long fedTime = -1;
	private int fedAction = -1;

	public DragSortGridView(Context context) {
		this(context, null);
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				int position = pointToPosition((int) e.getX(), (int) e.getY());
				if (position == INVALID_POSITION || !canDrag(position)) return;
				dragFrom = position;
				dragView = getChildAt(position - getFirstVisiblePosition());
				downX = e.getX();
				downY = e.getY();
				if (dragView != null) {
					dragView.setAlpha(0.7f);
					dragView.bringToFront();
				}
			}
		});
	}

	public void setDragModel(int dragModel) {
		this.dragModel = dragModel;
	}

	public void setFootNoPositionChangeItemCount(int count) {
		footCount = count;
	}

	/** Whether the item may be dragged: dragging is on and it is none of the fixed last items. */
	public boolean canDrag(int position) {
		return dragModel == 1 && getAdapter() != null && position < getAdapter().getCount() - footCount;
	}

	private boolean dragging() {
		return dragFrom != INVALID_POSITION;
	}

	/** Hands an event to the long-press detector once, though both touch methods may see it. */
	private void detect(MotionEvent ev) {
		if (dragModel != 1 || (ev.getEventTime() == fedTime && ev.getActionMasked() == fedAction)) return;
		fedTime = ev.getEventTime();
		fedAction = ev.getActionMasked();
		detector.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		detect(ev);
		return dragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging()) {
			detect(ev);
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (dragView != null) {
					dragView.setTranslationX(ev.getX() - downX);
					dragView.setTranslationY(ev.getY() - downY);
				}
				return true;
			case MotionEvent.ACTION_UP:
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				int from = dragFrom;
				endDrag();
				ListAdapter adapter = getAdapter();
				if (to != INVALID_POSITION && to != from && canDrag(to) && adapter instanceof DragSortBaseAdapter) {
					((DragSortBaseAdapter) adapter).moveItem(from, to);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
			default:
				return true;
		}
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			dragView.setAlpha(1f);
		}
		dragView = null;
		dragFrom = INVALID_POSITION;
	}
}
