/*
 * On a successful like, adds one to the timeline item's count through addFavNum, flags it
 * _isNotify and refreshes that single row, offsetting the position by the header rows.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineLikeCallback extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineLikeCallback(TimeLineListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onSuccess() {
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(), 1, adapter.getItem(position));
        return super.onSuccess();
    }
}
