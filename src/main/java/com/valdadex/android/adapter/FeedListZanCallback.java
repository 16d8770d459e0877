/*
 * Success handler that raises the zan count of one FeedListAdapter item by 1, sets _isNotify and
 * refreshes that row alone. With 2 headers, index 3 is notified at adapter position 5.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FeedListZanCallback extends ActionCallback {
    final FeedListAdapter adapter;
    final int position;

    FeedListZanCallback(FeedListAdapter adapter, int position) {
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
