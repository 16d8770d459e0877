/*
 * On success, adds 1 to the zan count of the RecipeListBigPicAdapter item at the stored index and
 * sets its _isNotify flag. It then notifies that single row, offset by the header count, with the
 * item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class BigPicZanAction extends ActionCallback {
    final RecipeListBigPicAdapter adapter;
    final int position;

    BigPicZanAction(RecipeListBigPicAdapter adapter, int position) {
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
