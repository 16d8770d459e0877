/*
 * On success, adds 1 to the zan count of the MenuDetailRecipeAdapter item at the stored index and
 * sets _isNotify. It then notifies one row at the index plus the header count, with the item as
 * payload, so only that row rebinds.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class MenuDetailZanAction extends ActionCallback {
    final MenuDetailRecipeAdapter adapter;
    final int position;

    MenuDetailZanAction(MenuDetailRecipeAdapter adapter, int position) {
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
