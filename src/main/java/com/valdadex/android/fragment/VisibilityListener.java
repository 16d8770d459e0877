/*
 * Glide request listener that toggles a text view by load result: the view is shown when the image
 * fails and hidden once it is ready.
 */
package com.valdadex.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class VisibilityListener implements RequestListener {

    final TextView textView;

    VisibilityListener(PaiDetail paiDetail, TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
        textView.setVisibility(View.VISIBLE);
        // Returning false here and below leaves Glide's own handling of the target unchanged.
        return false;
    }

    @Override
    public boolean onResourceReady(final Object resource, final Object model, final Target target, final DataSource dataSource, final boolean isFirstResource) {
        textView.setVisibility(View.GONE);
        return false;
    }
}
