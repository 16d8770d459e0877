/*
 * Updates the tip text view beside one recipe step's GIF as a single Glide load ends. On failure
 * the tip shows the retry text and becomes clickable, so its own click handler can start the load
 * again. On success the tip is hidden. Both callbacks return false, so Glide still puts the GIF or
 * its error drawable into the target.
 */
package com.valdadex.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import java.util.HashMap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A step's animated picture, loaded on demand: once it plays the tip goes; a failure makes the tip a retry button again.
 */
class GifReloadListener implements RequestListener<GifDrawable> {
    final RecipeDetail fragment;
    final TextView gifTip;
    final HashMap<String, String> item;

    GifReloadListener(RecipeDetail fragment, TextView gifTip, HashMap<String, String> item) {
        this.fragment = fragment;
        this.gifTip = gifTip;
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        // The retry text replaces whatever the tip showed while loading.
        gifTip.setText("点击重试");
        gifTip.setClickable(true);
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        gifTip.setVisibility(View.GONE);
        return false;
    }
}
