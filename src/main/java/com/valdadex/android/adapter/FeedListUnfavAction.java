/*
 * Reverses a fav on a FeedListAdapter row: on success it calls addFavNum(-1), so a count of 5
 * becomes 4. It then sets _isNotify and redraws that one row at the index plus the header count,
 * with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListUnfavAction extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListUnfavAction(FeedListAdapter adapter, int position) {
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
