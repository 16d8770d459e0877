/*
 * Gives each RecyclerView item a left inset of spacing pixels, leaving the other offsets at the
 * base class's values.
 */
package com.valdadex.android.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Applies to every item including the first; for example, spacing 10 puts 10 px before
        // item 0 and between neighbours.
        outRect.left = spacing; //横向间隔
    }
}
