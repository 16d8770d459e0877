/*
 * When the action succeeds, the FeedListAdapter item at the stored index gets addZanNum(1) and
 * _isNotify set. A single-row change is then posted at the index plus the header count, with the
 * item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListZanAction extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListZanAction(FeedListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addZanNum(1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(),
                1,
                adapter.getItem(position));
        return super.onSuccess();
    }
}
