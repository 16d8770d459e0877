/*
 * For a MenuDetailRecipeAdapter row, onStart writes the index to the adapter's pendingPos before
 * the action runs. onSuccess then adds 1 to the item's fav count, sets _isNotify and notifies that
 * one row, offset past the headers, with the item as payload.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class MenuDetailFavAction extends ActionCallback {
    final MenuDetailRecipeAdapter adapter;
    final int position;

    MenuDetailFavAction(MenuDetailRecipeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onStart() {
        adapter.pendingPos = position;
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
