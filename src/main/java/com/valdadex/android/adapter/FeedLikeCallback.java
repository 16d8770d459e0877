/*
 * Before a like action starts, records this row as the adapter's recipePosition; on success, adds
 * one through addFavNum, flags the item _isNotify and refreshes just that row.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedLikeCallback extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedLikeCallback(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onBefore() {
        adapter.recipePosition = position;
        return super.onBefore();
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        // Adapter positions count header rows, so the header count is added to the data position.
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(), 1, adapter.getItem(position));
        return super.onSuccess();
    }
}
