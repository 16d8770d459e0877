/*
 * For a RecipeListSmallPicAdapter row, onStart records the index in the adapter's
 * selectedPosition. onSuccess then adds 1 to the item's fav count, sets _isNotify and refreshes
 * only that row at the index plus the header count, passing the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class SmallPicFavAction extends ActionCallback {
    final RecipeListSmallPicAdapter adapter;
    final int position;

    SmallPicFavAction(RecipeListSmallPicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onStart() {
        adapter.selectedPosition = position;
        return super.onStart();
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
