package com.valdadex.android.imageselector.utils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap down to fit within a maximum width and height, keeping its aspect ratio.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)), true);
    }
}
