/*
 * Keeps decoded bitmaps in memory at two levels, keyed by URL. A strong-reference LruCache holds
 * bitmaps up to an eighth of the app's memory class, counted in bytes. Whatever the LruCache drops
 * is moved into a map of soft references, which the garbage collector may clear under memory
 * pressure. Lookups check the LruCache first and fall back to the soft map.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
	public BitmapCache(Context context) {
        // The budget is in bytes to match sizeOf; a memory class of 64 gives 64 × 1024 × 1024 / 8
        // = 8,388,608 bytes.
        int maxSize = getHeapSize(context) / 8;
        mLruCache = new LruCache<String, Bitmap>(maxSize)
        {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // 硬引用缓存区满，将一个最不经常使用的oldvalue推入到软引用缓存区
                memoryCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
            @Override
            protected int sizeOf(String key, Bitmap value) {
            	// Counts pixel bytes, e.g. a 100×100 bitmap at 4 bytes per pixel is 400 × 100 =
            	// 40,000.
            	return value.getRowBytes() * value.getHeight();
            }
        };
    }
    ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    
    private LruCache<String, Bitmap> mLruCache;

    private static int getHeapSize(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
    }

    // 缓存Bitmap
    public void cacheBitmapToMemory(String url, Bitmap bitmap) {
        mLruCache.put(url, bitmap);
    }

    // 获取Bitmap, 先查LruCache, 没有再查软引用缓存
    public Bitmap getBitmapFromMemory(String url) {
        Bitmap bitmap = mLruCache.get(url);
        if (bitmap == null) {
            SoftReference<Bitmap> reference = memoryCache.get(url);
            if (reference != null) {
                // A soft hit is returned as is and not put back into the LruCache; the referent
                // may already be cleared, which yields null.
                bitmap = reference.get();
            }
        }
        return bitmap;
    }
}
