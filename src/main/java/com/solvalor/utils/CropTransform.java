package com.solvalor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Crops a picture to the size of its view, keeping the top (a header picture's subject is at the top). */
public class CropTransform extends BitmapTransformation {

	public CropTransform(Context context) {
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		float scale = Math.max(outWidth / (float) toTransform.getWidth(), outHeight / (float) toTransform.getHeight());
		int w = Math.min(toTransform.getWidth(), Math.round(outWidth / scale));
		int h = Math.min(toTransform.getHeight(), Math.round(outHeight / scale));
		Bitmap top = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - w) / 2, 0, w, h);
		return TransformationUtils.centerCrop(pool, top, outWidth, outHeight);
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(getClass().getName().getBytes());
	}
}
