/*
 * Reorders cells in two steps. The long-click listener records the picked position in dragFrom,
 * and the next ACTION_UP in onTouchEvent finds the cell under the finger and reports the move to a
 * DragSortAdapter. While dragFrom is set, every touch event is kept from the grid. It is cleared
 * on lift or cancel, so each pick ends in at most one onItemMoved call.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells are reordered by dragging (drag model 1: a long press picks a cell up and
 * lifting the finger over another cell moves it there). The last footCount cells (such as an
 * "add" cell) neither move nor take a moved cell.
 */
public class DragSortGridView extends GridView {
    private int dragModel;
    private int footCount;
    /**
     * INVALID_POSITION means no cell is picked up.
     */
    private int dragFrom = INVALID_POSITION;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragModel != 1 || !movable(position)) return false;
                dragFrom = position;
                return true;
            }
        });
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    public void setFootNoPositionChangeItemCount(int count) {
        this.footCount = count;
    }

    private boolean movable(int position) {
        // Example: with 9 items and footCount 1, positions 0 to 7 move and 8 does not. A point off
        // any cell is INVALID_POSITION and so is never movable.
        return position != INVALID_POSITION && getAdapter() != null && position < getAdapter().getCount() - footCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragFrom;
                // Cleared before onItemMoved runs, so the pick is over whatever the callback does.
                dragFrom = INVALID_POSITION;
                ListAdapter adapter = getAdapter();
                if (movable(to) && to != from && adapter instanceof DragSortAdapter) {
                    ((DragSortAdapter) adapter).onItemMoved(from, to);
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                dragFrom = INVALID_POSITION;
                return true;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
