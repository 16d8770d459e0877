package com.valdadex.android.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A picture of a pai: a failed load shows the retry text over it; a tap on it loads again.
 */
class ImageRetryListener implements RequestListener<Drawable> {
    final PaiDetail fragment;
    final TextView retryText;

    ImageRetryListener(PaiDetail fragment, TextView retryText) {
        this.fragment = fragment;
        this.retryText = retryText;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        retryText.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        return false;
    }
}
