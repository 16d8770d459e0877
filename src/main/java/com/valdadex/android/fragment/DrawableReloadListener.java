/*
 * Watches the Glide load of a step picture as a Drawable. On failure it shows the step's reload
 * view again so the user can retry. On success it does nothing and leaves the target to Glide.
 */
package com.valdadex.android.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A step picture: a failed load shows the step's reload view again, so a tap retries.
 */
class DrawableReloadListener implements RequestListener<Drawable> {
    final RecipeDetail fragment;
    final View reload;

    DrawableReloadListener(RecipeDetail fragment, View reload) {
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        reload.setVisibility(View.VISIBLE);
        // Returning false leaves the target's own failure handling to Glide.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Returning false lets Glide put the drawable into the target itself.
        return false;
    }
}
