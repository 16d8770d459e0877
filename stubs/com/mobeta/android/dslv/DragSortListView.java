// Stand-in for DragSortListView (com.mobeta.android.dslv); no registry serves it. A ListView whose rows
// are dragged after a long press: the listener hears drag(from, to) while the finger passes other rows
// and drop(from, to) on release. Every touch is also passed to the DragSortTouchListener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    public interface DragSortTouchListener {
        void onTouch(View view, MotionEvent ev);
    }

    private DropListener dropListener;
    private DragListener dragListener;
    private DragSortTouchListener touchListener;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private View draggedView;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int first = position - getHeaderViewsCount();
                if (first < 0 || (dropListener == null && dragListener == null)) return false;
                dragFrom = first;
                dragTo = first;
                draggedView = view;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    /** The listener hears drags and drops; remove(which) is for removals, which this list never starts. */
    public void setDragSortListener(DragSortListener l) {
        dropListener = l;
        dragListener = l;
    }

    public void setDragSortTouchListener(DragSortTouchListener l) {
        touchListener = l;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int to = targetPosition(ev);
                if (to != dragTo) {
                    dragTo = to;
                    if (dragListener != null) dragListener.drag(dragFrom, to);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int from = dragFrom;
                int to = ev.getActionMasked() == MotionEvent.ACTION_UP ? targetPosition(ev) : from;
                dragFrom = INVALID_POSITION;
                dragTo = INVALID_POSITION;
                if (draggedView != null) draggedView.setAlpha(1f);
                draggedView = null;
                if (dropListener != null) dropListener.drop(from, to);
                return true;
            }
            default:
                return true;
        }
    }

    /** The data position under the finger, held within the list. */
    private int targetPosition(MotionEvent ev) {
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (pos == INVALID_POSITION) {
            pos = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            if (ev.getY() >= 0 && getChildCount() > 0 && ev.getY() < getChildAt(0).getTop()) pos = getFirstVisiblePosition();
        }
        pos -= getHeaderViewsCount();
        return Math.max(0, Math.min(count - 1, pos));
    }
}
