package com.valdadex.android.view.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, lifting the finger
 * over another row drops it there (drop(from, to)); drag(from, to) reports each row passed.
 */
public class DragSortListView extends ListView {

    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    public interface DragSortTouchListener {
        void onTouch(View view, MotionEvent event);
    }

    private DragSortListener dragSortListener;
    private DragSortTouchListener touchListener;
    private int dragFrom = INVALID_POSITION;
    private int dragOver = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = dragOver = position;
                return true;
            }
        });
    }

    public void setDragSortListener(DragSortListener listener) {
        this.dragSortListener = listener;
    }

    public void set_dragSortTouchListener(DragSortTouchListener listener) {
        this.touchListener = listener;
    }

    /** Removes a row through the listener, as a swipe would. */
    public void removeItem(int which) {
        if (dragSortListener != null) dragSortListener.remove(which);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) touchListener.onTouch(this, ev);
        if (dragFrom != INVALID_POSITION) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (position != INVALID_POSITION && position != dragOver) {
                        if (dragSortListener != null) dragSortListener.drag(dragOver, position);
                        dragOver = position;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    int from = dragFrom;
                    dragFrom = dragOver = INVALID_POSITION;
                    if (position != INVALID_POSITION && position != from && dragSortListener != null) {
                        dragSortListener.drop(from, position);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    dragFrom = dragOver = INVALID_POSITION;
                    return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
