package com.solvalor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: decode a file scaled
 * down, upright by its EXIF rotation, write a copy no longer than a limit, and file extensions.
 */
public class ImageUtils {

	public static int dip2px(Context context, float dp) {
		return UiUtils.dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return UiUtils.dip2px(context, dp);
	}

	public static float pxToDp(Context context, float px) {
		return UiUtils.pxToDp(context, px);
	}

	/** The file's extension in lower case ("jpg" when it has none). */
	public static String getExtension(String path) {
		if (path == null)
			return "jpg";
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1).toLowerCase() : "jpg";
	}

	public static String getFileExtension(String path) {
		return getExtension(path);
	}

	public static int getRotationDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/** The picture decoded at a sample size that keeps it at least width x height; null when unreadable. */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		if (path == null)
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap decodeBitmap(String path, int width, int height) throws FileNotFoundException {
		if (path == null || !new File(path).exists())
			throw new FileNotFoundException(path);
		return decodeSampledBitmap(path, width, height);
	}

	public static Bitmap decodeThumbnail(String path, int width, int height) throws FileNotFoundException {
		return decodeBitmap(path, width, height);
	}

	/** The picture scaled down to fit width x height and turned upright. */
	public static Bitmap optimizeBitmap(String path, int width, int height) throws FileNotFoundException {
		if (path == null || !new File(path).exists())
			throw new FileNotFoundException(path);
		Bitmap bmp = decodeSampledBitmap(path, width, height);
		if (bmp == null)
			return null;
		float scale = Math.min(1f, Math.min(width / (float) bmp.getWidth(), height / (float) bmp.getHeight()));
		return transform(bmp, scale, getRotationDegree(path));
	}

	/**
	 * Writes a JPEG copy of the picture, upright, whose longer side is at most maxSize, and
	 * returns it.
	 */
	public static Bitmap compressImage(String from, String to, int maxSize) throws FileNotFoundException {
		if (from == null || !new File(from).exists())
			throw new FileNotFoundException(from);
		Bitmap bmp = decodeSampledBitmap(from, maxSize, maxSize);
		if (bmp == null)
			return null;
		float scale = Math.min(1f, maxSize / (float) Math.max(bmp.getWidth(), bmp.getHeight()));
		bmp = transform(bmp, scale, getRotationDegree(from));
		if (!saveBitmap(bmp, to))
			throw new FileNotFoundException(to);
		return bmp;
	}

	public static Bitmap compress(String from, String to, int maxSize) throws FileNotFoundException {
		return compressImage(from, to, maxSize);
	}

	public static Bitmap copyBitmapForMinSize(String from, String to, int maxSize) throws FileNotFoundException {
		return compressImage(from, to, maxSize);
	}

	public static Bitmap copy_fix_upload_image(String from, String to, int maxSize) throws FileNotFoundException {
		return compressImage(from, to, maxSize);
	}

	private static Bitmap transform(Bitmap bmp, float scale, int degree) {
		if (scale >= 1f && degree == 0)
			return bmp;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postRotate(degree);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/** Writes the picture as a JPEG; a file that cannot be made is an error. */
	public static boolean saveBitmap(Bitmap bmp, String path) throws FileNotFoundException {
		if (bmp != null && path != null) {
			File dir = new File(path).getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs())
				throw new FileNotFoundException(path);
		}
		return saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG);
	}

	public static boolean saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format) {
		if (bmp == null || path == null)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(format, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					// closed already
				}
		}
	}
}
