/*
 * Watches the Glide load of one cover pager page and shows that page's reload view when the load
 * fails. A successful load changes nothing here. Both callbacks return false, so Glide's target
 * still draws the image or the error drawable itself.
 */
package com.valdadex.android.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A picture of the recipe's cover pager: a failed load shows the page's reload view.
 */
class PhotoItemLoadListener implements RequestListener<Drawable> {
    final RecipeDetail.PhotoItem photoItem;

    PhotoItemLoadListener(RecipeDetail.PhotoItem photoItem) {
        this.photoItem = photoItem;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        photoItem.reloadView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        return false;
    }
}
