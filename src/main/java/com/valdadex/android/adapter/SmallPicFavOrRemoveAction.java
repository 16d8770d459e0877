/*
 * Success handling for a RecipeListSmallPicAdapter row that depends on the adapter's removable
 * flag. onStart records the index in selectedPosition. onSuccess then either may drop the row or
 * adds 1 to its fav count.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.util.ActionCallback;

class SmallPicFavOrRemoveAction extends ActionCallback {
    final RecipeListSmallPicAdapter adapter;
    final int position;

    SmallPicFavOrRemoveAction(RecipeListSmallPicAdapter adapter, int position) {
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
        // In removable mode the row is removed only when UserLocalCache no longer lists the recipe
        // id as favored. True is returned without calling super.onSuccess or changing the count.
        if (adapter.removable) {
            if (!UserLocalCache.isRecipeFavored(adapter.getItem(position).id)) {
                adapter.remove(position);
            }
            return true;
        }
        adapter.getItem(position).addFavNum(1);
        adapter.getItem(position)._isNotify = true;
        adapter.notifyItemRangeChanged(position + adapter.getHeaderLayoutCount(),
                1,
                adapter.getItem(position));
        return super.onSuccess();
    }
}
