package com.solvalor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops a header picture to the header's shape (99:35), keeping its top, where the subject of the
 * picture is.
 */
public class CropTransform implements Transformation {

	public CropTransform(Context context) {
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int height = Math.min(source.getHeight(), Math.round(source.getWidth() * 35f / 99f));
		if (height <= 0 || height == source.getHeight())
			return source;
		Bitmap cropped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), height);
		if (cropped != source)
			source.recycle();
		return cropped;
	}

	@Override
	public String key() {
		return "crop-99-35";
	}
}
