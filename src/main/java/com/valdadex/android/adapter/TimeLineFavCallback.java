/*
 * After a successful action, raises the fav count of the TimeLineListAdapter item at the stored
 * index by 1 and sets _isNotify. It then refreshes that row alone; with 1 header, index 0 maps to
 * adapter position 1.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineFavCallback extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineFavCallback(TimeLineListAdapter adapter, int position) {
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
