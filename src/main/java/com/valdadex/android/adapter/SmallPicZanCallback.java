/*
 * Success callback bound to one RecipeListSmallPicAdapter index. It raises that item's zan count
 * by 1, sets _isNotify and rebinds only its row. Header views come first, so the index is shifted
 * by the header count.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class SmallPicZanCallback extends ActionCallback {
    final RecipeListSmallPicAdapter adapter;
    final int position;

    SmallPicZanCallback(RecipeListSmallPicAdapter adapter, int position) {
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
