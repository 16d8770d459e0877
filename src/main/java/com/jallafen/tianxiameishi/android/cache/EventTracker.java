package com.jallafen.tianxiameishi.android.cache;

import android.content.Context;

import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.FileUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * Reports visits (a GET of the page's API URL, answer unread) and keeps answers under their URL
 * in the app's cache folder for CACHE_TIME.
 */
public class EventTracker {

	static final long CACHE_TIME = 5 * 60 * 1000L;

	public static void report(Context context, String url) {
		if (url != null && url.startsWith("http")) {
			new AsyncHttpClient().get(url, new AsyncHttpResponseHandler());
		}
	}

	public static void track(Context context, String url) {
		report(context, url);
	}

	public static void onEvent(Context context, String url) {
		report(context, url);
	}

	static File cacheFile(Context context, String url) {
		return new File(context.getCacheDir(), "api_" + StringUtil.md5(url));
	}

	/** The answer kept for url, or null when there is none or it is older than CACHE_TIME. */
	public static String getCache(Context context, String url) {
		File file = cacheFile(context, url);
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME) {
			return null;
		}
		try {
			return FileUtils.readTextFile(file);
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveCache(Context context, String content, String url) {
		try {
			FileUtils.writeTextFile(cacheFile(context, url), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void putCache(Context context, String content, String url) {
		saveCache(context, content, url);
	}
}
