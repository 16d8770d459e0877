/*
 * FeedListAdapter callback: when the action succeeds, the item at the captured index gets
 * addFavNum(1) and _isNotify set. One row is then notified at the index plus the header count,
 * with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListFavAction extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListFavAction(FeedListAdapter adapter, int position) {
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
