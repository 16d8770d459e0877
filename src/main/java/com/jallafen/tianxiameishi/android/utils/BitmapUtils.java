package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The picture at path, sampled down to about width x height; null when it can't be decoded. */
	public static Bitmap optimizeBitmap(String path, int width, int height) throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes the bitmap as a JPEG to path; when that fails, no file is left there. */
	public static void bitmap2File(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					throw new IOException("Could not write " + path);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
