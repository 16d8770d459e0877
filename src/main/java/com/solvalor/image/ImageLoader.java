/*
 * Loads pictures by URL into ImageViews in three tiers: a memory LruCache keyed by URL and
 * maxSize, a file in the app's cache folder named by the URL's MD5, and an HTTP fetch through
 * ApiClient on a three-thread pool. Every public display, load and loadImage overload ends in the
 * private load. That method tags the view with its URL, serves memory hits at once, and otherwise
 * fetches off the main thread and posts the result back through a main-looper Handler. The tag
 * check there drops results for views that have since been given another URL.
 */
package com.solvalor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The picture loader: a picture of a URL is fetched once, kept in a file of the
 * app's cache folder and in memory, and set on the ImageView unless the view was given another
 * URL meanwhile. The default picture (0: none) shows until then and when the fetch fails.
 */
public class ImageLoader {

	/**
	 * Capped at 8 MiB of bitmap bytes, because sizeOf counts each bitmap's byte count instead of
	 * the default of one per entry.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three fetches run at once; any further ones wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static Handler main;
	/** The view's tag key for the URL it should show. */
	private static final int TAG_URL = 0x7f0f0001;

	/**
	 * Created lazily and synchronized, because the first call comes from a pool thread and several
	 * can race.
	 */
	private static synchronized Handler main() {
		if (main == null)
			main = new Handler(Looper.getMainLooper());
		return main;
	}

	private static File cacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	/** The file that holds (or will hold) the picture of the URL. */
	public static String getCachePath(String url) {
		// Without an app context the URL itself comes back, not a cache path.
		if (MSCApp.appContext == null)
			return url;
		return new File(cacheDir(MSCApp.appContext), StringUtils.getMD5String(url)).getPath();
	}

	public static void display(ImageView view, String url, int defaultRes) {
		load(view, url, defaultRes, 0, null);
	}

	public static void display(ImageView view, String url, int defaultRes, ImageLoadListener listener) {
		load(view, url, defaultRes, 0, listener);
	}

	/** maxSize: the longer side of the picture in pixels at most (0: as it is). */
	public static void display(ImageView view, String url, int defaultRes, int maxSize, boolean adjustBounds) {
		if (view != null)
			view.setAdjustViewBounds(adjustBounds);
		load(view, url, defaultRes, maxSize, null);
	}

	public static void displayWithListener(ImageView view, String url, int defaultRes, ImageLoadListener listener) {
		load(view, url, defaultRes, 0, listener);
	}

	public static void displayImage(ImageView view, String url) {
		load(view, url, 0, 0, null);
	}

	public static void displayImage(ImageView view, String url, int defaultRes) {
		load(view, url, defaultRes, 0, null);
	}

	public static void load(ImageView view, String url) {
		load(view, url, 0, 0, null);
	}

	public static void load(ImageView view, String url, int defaultRes) {
		load(view, url, defaultRes, 0, null);
	}

	public static void load(ImageView view, String url, int defaultRes, ImageLoadListener listener) {
		load(view, url, defaultRes, 0, listener);
	}

	public static void load(ImageView view, String url, int defaultRes, int maxSize, boolean adjustBounds) {
		display(view, url, defaultRes, maxSize, adjustBounds);
	}

	public static void loadImage(ImageView view, String url, int defaultRes) {
		load(view, url, defaultRes, 0, null);
	}

	public static void loadImage(ImageView view, String url, int defaultRes, ImageLoadListener listener) {
		load(view, url, defaultRes, 0, listener);
	}

	private static void load(final ImageView view, final String url, int defaultRes, final int maxSize,
			final ImageLoadListener listener) {
		if (view == null)
			return;
		// Tagged first, so an earlier fetch for this view that finishes later finds a different
		// URL and is dropped.
		view.setTag(TAG_URL, url);
		if (defaultRes != 0)
			view.setImageResource(defaultRes);
		if (StringUtils.isEmpty(url)) {
			if (listener != null)
				listener.onLoaded(view, null, url, false);
			return;
		}
		// The key includes maxSize, so one URL decoded at two sizes makes two entries; for
		// example, maxSize 200 uses the key url#200.
		final String key = url + "#" + maxSize;
		Bitmap cached = memory.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			if (listener != null)
				listener.onLoaded(view, cached, url, true);
			return;
		}
		final Context context = view.getContext().getApplicationContext();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = fetch(context, url, maxSize);
				// A failed fetch is not cached, so the next load of the URL tries again.
				if (bmp != null)
					memory.put(key, bmp);
				main().post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. If the view's tag now holds another URL,
						// neither the view nor the listener hears of this result; on a null bitmap
						// the view keeps the default picture.
						if (!url.equals(view.getTag(TAG_URL)))
							return;
						if (bmp != null)
							view.setImageBitmap(bmp);
						if (listener != null)
							listener.onLoaded(view, bmp, url, false);
					}
				});
			}
		});
	}

	private static Bitmap fetch(Context context, String url, int maxSize) {
		// The cache file is checked first. A URL starting with / or file: is then decoded where it
		// lies and is never copied into the cache.
		File file = new File(cacheDir(context), StringUtils.getMD5String(url));
		if (!file.exists()) {
			if (url.startsWith("/") || url.startsWith("file:")) {
				file = new File(url.replaceFirst("^file://", ""));
			} else {
				try {
					Response response = ApiClient.httpClient()
							.newCall(new Request.Builder().url(ApiClient.serverUrl(url)).build()).execute();
					try {
						if (!response.isSuccessful() || response.body() == null)
							return null;
						byte[] bytes = response.body().bytes();
						// The bytes go to a temp file in the same folder and are then renamed, so
						// no reader sees a half-written cache file. The finally deletes the temp
						// file whether or not the rename worked.
						File tmp = File.createTempFile("img", ".tmp", file.getParentFile());
						try {
							FileOutputStream out = new FileOutputStream(tmp);
							try {
								out.write(bytes);
							} finally {
								out.close();
							}
							// A failed rename returns null only when the cache file still does not
							// exist, for instance when a concurrent fetch of the same URL did not
							// write it.
							if (!tmp.renameTo(file) && !file.exists())
								return null;
						} finally {
							tmp.delete();
						}
					} finally {
						response.close();
					}
				} catch (IOException | RuntimeException e) {
					return null;
				}
			}
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (maxSize > 0) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), o);
			int sample = 1;
			// The sample doubles while halving it again still leaves the longer side at least
			// maxSize. For example, 4000x3000 with maxSize 800: 2000 gives 2, 1000 gives 4, 500
			// stops, so the picture decodes at 1000x750.
			while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSize)
				sample *= 2;
			// New options clear inJustDecodeBounds, so the second decode returns pixels.
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), o);
	}

	/** Deletes the cached pictures older than keepMillis and empties the memory cache. */
	public static void clearCache(Context context, long keepMillis) {
		// The memory cache is emptied whatever keepMillis is.
		memory.evictAll();
		File[] files = cacheDir(context).listFiles();
		// Files modified at or before now minus keepMillis are deleted; keepMillis 0 removes every
		// file not touched after this moment.
		long before = System.currentTimeMillis() - keepMillis;
		if (files != null)
			for (File f : files)
				if (f.lastModified() <= before)
					f.delete();
	}

	public static void clearDiskCache(Context context, long keepMillis) {
		clearCache(context, keepMillis);
	}
}
