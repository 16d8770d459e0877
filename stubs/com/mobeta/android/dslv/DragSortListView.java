// Stand-in for DragSortListView (com.mobeta.android.dslv); no registry serves it. A ListView whose rows
// are dragged after a long press: the listener hears drag(from, to) while the finger passes other rows
// and drop(from, to) on release. A tap on a row's remove view (the view whose id the layout gives in
// click_remove_id) removes that row: remove(which) is heard a moment later, once the row's own click has
// run. Every touch is also passed to the DragSortTouchListener.
package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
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

    /** How long a tapped row stays before it is removed. */
    private static final int REMOVE_DELAY_MS = 150;

    private DropListener dropListener;
    private DragListener dragListener;
    private RemoveListener removeListener;
    private int clickRemoveId;
    private int removeHit = INVALID_POSITION;
    private DragSortTouchListener touchListener;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private View draggedView;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("click_remove_id", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            clickRemoveId = a.getResourceId(0, 0);
            a.recycle();
        }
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

    /** The listener hears drags, drops and removals. */
    public void setDragSortListener(DragSortListener l) {
        dropListener = l;
        dragListener = l;
        removeListener = l;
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
        int action = ev.getActionMasked();
        int hit = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? removeHit(ev) : INVALID_POSITION;
        if (action == MotionEvent.ACTION_DOWN) removeHit = hit;
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && hit != INVALID_POSITION && hit == removeHit && !isDragging()) {
            final int which = hit;
            // Posted after the row's own click, so that its slide shows before the row goes.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (which < getCount() - getHeaderViewsCount() - getFooterViewsCount()) removeListener.remove(which);
                }
            }, REMOVE_DELAY_MS);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) removeHit = INVALID_POSITION;
        return handled;
    }

    /** The data position whose shown remove view lies under the finger, or INVALID_POSITION. */
    private int removeHit(MotionEvent ev) {
        if (clickRemoveId == 0 || removeListener == null) return INVALID_POSITION;
        int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (pos == INVALID_POSITION) return INVALID_POSITION;
        int which = pos - getHeaderViewsCount();
        if (which < 0 || which >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) return INVALID_POSITION;
        View remove = getChildAt(pos - getFirstVisiblePosition()).findViewById(clickRemoveId);
        if (remove == null || !remove.isShown()) return INVALID_POSITION;
        Rect r = new Rect(0, 0, remove.getWidth(), remove.getHeight());
        offsetDescendantRectToMyCoords(remove, r);
        return r.contains((int) ev.getX(), (int) ev.getY()) ? which : INVALID_POSITION;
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
