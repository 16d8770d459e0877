/*
 * When the action succeeds, the RecipeListSmallPicAdapter item at the captured index gets
 * addZanNum(1) and _isNotify set. One row is then notified at the index plus the header count,
 * with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class SmallPicZanAction extends ActionCallback {
    final RecipeListSmallPicAdapter adapter;
    final int position;

    SmallPicZanAction(RecipeListSmallPicAdapter adapter, int position) {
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
