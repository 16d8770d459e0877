/*
 * Callback bound to one row of a RecipeVideoBigPicAdapter: it marks that row as selected before
 * the action and, on confirm, adds one favorite to the item and refreshes only that row.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class RecipeVideoFavCallback extends ActionCallback {
    final RecipeVideoBigPicAdapter adapter;
    final int position;

    RecipeVideoFavCallback(RecipeVideoBigPicAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onConfirm() {
        this.adapter.getItem(this.position).addFavNum(1);
        this.adapter.getItem(this.position)._isNotify = true;
        // The adapter row is the data position plus the header count, e.g. item 2 under one header
        // is row 3.
        this.adapter.notifyItemRangeChanged(this.position + this.adapter.getHeaderLayoutCount(), 1, this.adapter.getItem(this.position));
        return super.onConfirm();
    }

    @Override  // com.valdadex.android.util.ActionCallback
    public boolean onPrepare() {
        this.adapter.selectedPosition = this.position;
        return super.onPrepare();
    }
}
