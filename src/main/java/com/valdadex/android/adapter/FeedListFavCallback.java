/*
 * Success handler for a FeedListAdapter row: it raises the item's fav count by 1, sets _isNotify
 * and refreshes just that row. The header count is added because header views take the first
 * adapter positions.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListFavCallback extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListFavCallback(FeedListAdapter adapter, int position) {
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
