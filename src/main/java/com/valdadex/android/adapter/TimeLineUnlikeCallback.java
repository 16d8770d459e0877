/*
 * After an unlike succeeds, takes one off the timeline item's count through addFavNum(-1), flags
 * it _isNotify and refreshes only that row.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineUnlikeCallback extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineUnlikeCallback(TimeLineListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(-1);
        adapter.getItem(position)._isNotify = true;
        // Adapter positions include header rows, so the header count is added to the data
        // position.
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(), 1, adapter.getItem(position));
        return super.onSuccess();
    }
}
