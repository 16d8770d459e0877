/*
 * Callback for one row of RecipeListBigPicAdapter. On start it stores the row index in the
 * adapter's selectedPosition. On success it adds 1 to that item's fav count, sets _isNotify and
 * redraws only that row.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class BigPicFavAction extends ActionCallback {
    final RecipeListBigPicAdapter adapter;
    final int position;

    BigPicFavAction(RecipeListBigPicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onStart() {
        adapter.selectedPosition = position;
        return super.onStart();
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        // Header views come before data rows, so with 1 header data row 0 is adapter position 1.
        // The item is passed as the payload so that only that row rebinds.
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(),
                1,
                adapter.getItem(position));
        return super.onSuccess();
    }
}
