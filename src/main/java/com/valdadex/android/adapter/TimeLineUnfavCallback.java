/*
 * Undo counterpart for a TimeLineListAdapter row: success subtracts 1 from the item's fav count,
 * so 3 becomes 2, and sets _isNotify. Only that row is then notified, shifted past the header
 * views, with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineUnfavCallback extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineUnfavCallback(TimeLineListAdapter adapter, int position) {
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
