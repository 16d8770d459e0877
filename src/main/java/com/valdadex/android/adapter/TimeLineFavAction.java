/*
 * Bound to a TimeLineListAdapter and an index. onSuccess adds 1 to the item's fav count and sets
 * _isNotify. It then notifies a one-row range at the index plus the header count, with the item as
 * payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineFavAction extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineFavAction(TimeLineListAdapter adapter, int position) {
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
