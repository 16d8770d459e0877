/*
 * Sets the placeholder at once, records which URL the view should show, then fetches the picture
 * on a three-thread pool. Each download is written to a temporary .part file and renamed into the
 * cache folder. The bitmap is then posted back to the main thread. A view is updated only if it
 * still wants that URL, so views reused for another URL are not overwritten by late results. The
 * four public display variants all forward to the same method.
 */
package com.jallafen.tianxiameishi.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.utils.FileUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows web pictures in ImageViews: the placeholder first, then the picture, fetched once and
 * kept in the app's cache folder under the MD5 of its URL.
 */
public class ImageLoader {

	/** Told on the UI thread when a picture is shown (bitmap null when it could not be had). */
	public interface Callback {
		void onLoaded(ImageView view, Bitmap bitmap);
	}

	/**
	 * At most three pictures are downloaded or decoded at the same time. Further requests wait in
	 * the pool's queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Set from the first view's application context on the first display call. Until then,
	 * getCachedPath returns null.
	 */
	private static File cacheDir;
	/** The URL each view shows last (the views' tags are their callers'). */
	private static final Map<ImageView, String> SHOWN = new WeakHashMap<ImageView, String>();

	public static void display(ImageView view, String url, int placeholder) {
		display(view, url, placeholder, null);
	}

	public static void displayImage(ImageView view, String url, int placeholder) {
		display(view, url, placeholder, null);
	}

	public static void displayWithCallback(ImageView view, String url, int placeholder, Callback callback) {
		display(view, url, placeholder, callback);
	}

	public static void loadImage(ImageView view, String url, int placeholder, Callback callback) {
		display(view, url, placeholder, callback);
	}

	public static void display(final ImageView view, final String url, int placeholder, final Callback callback) {
		if (cacheDir == null) {
			cacheDir = new File(view.getContext().getApplicationContext().getCacheDir(), "images");
			cacheDir.mkdirs();
		}
		view.setImageResource(placeholder);
		// Recorded before the fetch starts. If the same view is given a new URL later, the older
		// result fails the check at 623. The weak keys let discarded views be collected.
		SHOWN.put(view, url);
		// A null or empty URL leaves the placeholder in place, and the callback is never called.
		if (url == null || url.length() == 0) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is set only if this URL is still the view's latest. The
						// callback still runs every time, including for stale or null results.
						if (url.equals(SHOWN.get(view)) && bitmap != null) {
							view.setImageBitmap(bitmap);
						}
						if (callback != null) {
							callback.onLoaded(view, bitmap);
						}
					}
				});
			}
		});
	}

	static File cacheFile(String url) {
		return new File(cacheDir, StringUtil.md5(url));
	}

	/**
	 * Runs on a pool thread and downloads only when no cache file exists. A file that
	 * BitmapFactory cannot decode also yields null.
	 */
	static Bitmap load(String url) {
		File file = cacheFile(url);
		if (!file.exists()) {
			try {
				// Goes through resolve, so the msc.server override applies to pictures too.
				HttpURLConnection connection = (HttpURLConnection) new URL(AsyncHttpClient.resolve(url)).openConnection();
				InputStream in = connection.getInputStream();
				// Adding the thread id keeps two threads fetching the same URL from writing to one
				// temporary file. The rename means a partial download is never taken as cached.
				File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
				OutputStream out;
				try {
					out = new FileOutputStream(part);
				} catch (IOException e) {
					try {
						in.close();
					} finally {
						connection.disconnect();
					}
					throw e;
				}
				FileUtils.copyAndClose(in, out);
				part.renameTo(file);
			} catch (IOException e) {
				return null;
			}
		}
		// Decodes the file at full size, with no downsampling.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** The local file of a picture already fetched, or null. */
	public static String getCachedPath(String url) {
		if (url == null || cacheDir == null) {
			return null;
		}
		File file = cacheFile(url);
		return file.exists() ? file.getPath() : null;
	}

	public static String getCachePath(String url) {
		return getCachedPath(url);
	}
}
