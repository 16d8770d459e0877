/*
 * Handles a like for one timeline row. On success, one is added through addFavNum, the item is
 * flagged _isNotify and its row is refreshed at position plus header count.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineLikeWithPositionCallback extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineLikeWithPositionCallback(TimeLineListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onBefore() {
        // The row is written to the adapter's lastRecipePosition before the action runs, ahead of
        // any result.
        adapter.lastRecipePosition = position;
        return super.onBefore();
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(), 1, adapter.getItem(position));
        return super.onSuccess();
    }
}
