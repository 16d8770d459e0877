/*
 * Holds a FeedListAdapter and an index. onSuccess subtracts 1 from that item's fav count and sets
 * _isNotify. It then asks the adapter to rebind only that row, whose adapter position is the index
 * plus the header count.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListUnfavListener extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListUnfavListener(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(-1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(),
                1,
                adapter.getItem(position));
        return super.onSuccess();
    }
}
