/*
 * On confirm, adds one zan to one TimeLineListAdapter item, sets its _isNotify flag and refreshes
 * that single row with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class TimeLineZanCallbackAlt extends ActionCallback {
    final TimeLineListAdapter adapter;
    final int position;

    TimeLineZanCallbackAlt(TimeLineListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onConfirm() {
        this.adapter.getItem(this.position).addZanNum(1);
        this.adapter.getItem(this.position)._isNotify = true;
        // Passing the item as the payload lets the adapter rebind that row partially; the header
        // count converts the data position to an adapter row.
        this.adapter.notifyItemRangeChanged(this.position + this.adapter.getHeaderLayoutCount(), 1, this.adapter.getItem(this.position));
        return super.onConfirm();
    }
}
