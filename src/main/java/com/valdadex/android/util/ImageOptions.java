/*
 * Adds short names for ImageLoader options: a bare center crop, the size override that ignores
 * sizes of zero or less, and a display that loads through load() with a placeholder.
 */
package com.valdadex.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

/**
 * The ImageLoader options of the guest and cooking screens.
 */
public class ImageOptions extends ImageLoader {

    public static RequestOptions centerCrop() {
        return RequestOptions.centerCropTransform();
    }

    public static RequestOptions override(int width, int height) {
        return sizeOverride(width, height);
    }

    public static void display(Context context, String url, ImageView imageView, int placeholder, int width, int height) {
        load(context, url, imageView, placeholder, width, height);
    }
}
