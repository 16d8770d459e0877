/*
 * Tied to one FeedListAdapter index fixed at construction. onSuccess adds 1 via addFavNum, sets
 * _isNotify and calls notifyItemRangeChanged for that one row, shifted past the header views,
 * passing the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListFavListener extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListFavListener(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(),
                1,
                adapter.getItem(position));
        return super.onSuccess();
    }
}
