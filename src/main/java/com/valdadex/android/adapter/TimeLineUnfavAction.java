/*
 * On success, lowers the fav count of the TimeLineListAdapter item at the captured index via
 * addFavNum(-1) and sets _isNotify. It then rebinds just that row at the index plus the header
 * count, with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineUnfavAction extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineUnfavAction(TimeLineListAdapter adapter, int position) {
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
