/*
 * Watches the Glide load of a step's still frame as a Bitmap. A failed load makes the step's
 * reload view visible again, so the user can retry. A successful load changes nothing here.
 */
package com.valdadex.android.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A step picture's still frame: a failed load shows the step's reload view again, so a tap retries.
 */
class BitmapReloadListener implements RequestListener<Bitmap> {
    final RecipeDetail fragment;
    final View reload;

    BitmapReloadListener(RecipeDetail fragment, View reload) {
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        reload.setVisibility(View.VISIBLE);
        // Returning false lets Glide go on with its own failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false lets Glide set the bitmap on the target as usual.
        return false;
    }
}
