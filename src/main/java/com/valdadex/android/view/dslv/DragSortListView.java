package com.valdadex.android.view.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-to-reorder list (com.mobeta.android.dslv.DragSortListView) under the package and the
 * names the recipe upload screens use: a long press picks a row up, drag(from, to) is heard while
 * the finger passes rows and drop(from, to) on release.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public interface DragSortListener extends com.mobeta.android.dslv.DragSortListView.DragSortListener {
    }

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_dragSortTouchListener(DragSortTouchListener listener) {
        setDragSortTouchListener(listener);
    }
}
