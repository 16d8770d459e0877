/*
 * Glide bitmap transformation that crops the incoming bitmap to a centred square, paints it as a
 * circle, and strokes a coloured ring over its edge. The constructor sets up the stroke paint
 * once. transform hands each bitmap to cropCircle, which reuses a pooled bitmap of the square's
 * size when the pool has one.
 */
package com.valdadex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {
    private Paint borderPaint;
    /**
     * Stroke width in pixels. It also shrinks the crop square and pulls the ring inward so the
     * stroke stays inside the bitmap.
     */
    private float borderWidth;

    public CircleBorderTransformation(int width, int color) {
        this.borderWidth = width;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {}

    /**
     * 制作带边框的圆形图
     */
    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The square's side is the shorter edge minus half the border, truncated. For example, a
        // 200x300 source with width 4 gives side 198, x offset 1 and y offset 51.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - borderWidth / 2);
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // A new bitmap is created when pool.get returns null.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            // The ring is centred on a radius pulled in by half the stroke, so it ends at the
            // bitmap edge. With r 99 and width 4 the radius is 97, and the stroke covers 95 to 99.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output size depends only on the source; outWidth and outHeight are not used.
        return cropCircle(pool,toTransform);
    }
}
