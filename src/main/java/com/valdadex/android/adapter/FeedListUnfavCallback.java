/*
 * On success, lowers the fav count of the FeedListAdapter item at the captured index by one
 * through addFavNum(-1) and sets _isNotify. It then notifies a one-row range that starts after the
 * header views, with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListUnfavCallback extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListUnfavCallback(FeedListAdapter adapter, int position) {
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
