/*
 * When the action succeeds, adds 1 to the zan count of the RecipeVideoBigPicAdapter item at the
 * stored index and sets _isNotify. It then notifies that single row at the index plus the header
 * count, with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class VideoBigPicZanAction extends ActionCallback {
    final RecipeVideoBigPicAdapter adapter;
    final int position;

    VideoBigPicZanAction(RecipeVideoBigPicAdapter adapter, int position) {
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
