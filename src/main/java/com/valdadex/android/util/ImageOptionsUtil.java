/*
 * Exposes ImageLoader's size override under another name; sizes of zero or less give empty
 * options.
 */
package com.valdadex.android.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The ImageLoader size option.
 */
public class ImageOptionsUtil extends ImageLoader {

    public static RequestOptions getSizeOptions(int width, int height) {
        return sizeOverride(width, height);
    }
}
