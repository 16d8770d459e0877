/*
 * Caches text responses as files keyed by an identifier string, and reads them back only while
 * they are fresh enough. getCacheFile maps each identifier to one file and picks the directory
 * from the external-storage mount state. The setter, the getters and removeCacheFile all go
 * through getCacheFile, so they agree on the path while that state stays the same. Freshness is
 * the file's last-modified age in milliseconds. cleanCacheFile sweeps both directories and deletes
 * files older than a given span.
 */
package com.solvalor.core;

import android.content.Context;
import android.os.Environment;

import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;

import java.io.File;

public class CacheConfig {

	public static final String APP_CACHE_DIR = "/valdadex/valdadex_cache/";
	public static final String DISK_CACHE_DIR = "/valdadex/valdadex/cache/";

	/**
	 * These durations are milliseconds held as int: one day is 24 * 3600000 = 86,400,000. The
	 * largest, 168 * 3600000 = 604,800,000, still fits below Integer.MAX_VALUE.
	 */
	public static final int CACHE_DURATION_ONE_DAY = 24 * 3600000;
	public static final int CACHE_DURATION_TWO_DAYS = 48 * 3600000;
	public static final int CACHE_DURATION_THREE_DAYS = 72 * 3600000;
	public static final int CACHE_DURATION_FOUR_DAYS = 96 * 3600000;
	public static final int CACHE_DURATION_FIVE_DAYS = 120 * 3600000;
	public static final int CACHE_DURATION_SIX_DAYS = 144 * 3600000;
	public static final int CACHE_DURATION_ONE_WEEK = 168 * 3600000;

	public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;

	/**
	 * These are the default windows used by the two-argument getContentCache: 5 * 60 * 1000 =
	 * 300,000 ms, five minutes for both network kinds.
	 */
	public static final long CONFIG_CACHE_WIFI_TIMEOUT = 5 * 60 * 1000;
	public static final long CONFIG_CACHE_MOBILE_TIMEOUT = 5 * 60 * 1000;
	public static final long CONFIG_CACHE_REFRESH_TIMEOUT = 5 * 1000;

	/**
	 * A write failure is printed and swallowed, so the caller gets no signal, and a later read may
	 * return null or older content.
	 */
	public static void setContentCache(Context context, String contentString,
			String urlIdentificationStr) {
		File cacheFile = getCacheFile(context, urlIdentificationStr);
		try {
			FileUtils.writeTextFile(cacheFile, contentString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getContentCache(Context context,
			String urlIdentificationStr) {
		return getContentCache(context, urlIdentificationStr,
				CONFIG_CACHE_WIFI_TIMEOUT, CONFIG_CACHE_MOBILE_TIMEOUT);
	}

	public static String getContentCache(Context context,
			String urlIdentificationStr, long validSpanTime) {
		return getContentCache(context, urlIdentificationStr, validSpanTime,
				validSpanTime);
	}

	public static String getContentCache(Context context,
			String urlIdentificationStr, long validSpanTimeWIFI,
			long validSpanTimeMobile) {
		String contentString = null;
		File cacheFile = getCacheFile(context, urlIdentificationStr);
		if (cacheFile.exists()) {
			// The age is negative when the file's modification time is ahead of the clock, and the
			// check below then rejects the file unless there is no network.
			long cache_life = System.currentTimeMillis()
					- cacheFile.lastModified();
			// Without a network connection the cache is used regardless of its age
			if (MSCEnvironment.getCurrentNetworkType() < 0 || 
					(cache_life >= 0 && 
					cache_life <= validSpanTimeWIFI &&
					cache_life <= validSpanTimeMobile)) {
				// The age must fit within both spans, so the smaller one decides: with 300,000 and
				// 120,000 ms, a file 200,000 ms old gives null.
				try {
					contentString = FileUtils.readTextFile(cacheFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when no file exists, the file is too old, or the read throws.
		return contentString;
	}

	public static File getCacheFile(Context context,
			String urlIdentificationStr) {
		File cacheFile = null;
		// The same identifier resolves to a different directory if the mount state changes between
		// writing and reading.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + DISK_CACHE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Each identifier always maps to the same file name, so a later write overwrites the
			// earlier entry.
			cacheFile = new File(dir.getAbsolutePath() + "/"
					+ StringUtils.getMD5String(urlIdentificationStr));
		} else {
			File dir = new File(context.getCacheDir().getAbsolutePath()
					+ APP_CACHE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			cacheFile = new File(dir.getAbsolutePath() + "/"
					+ StringUtils.getMD5String(urlIdentificationStr));
		}
		return cacheFile;
	}

	/**
	 * Returns true only when the file existed and was deleted.
	 */
	public static boolean removeCacheFile(Context context, String urlIdentificationStr) {
		boolean result = false;
		File cacheFile = getCacheFile(context, urlIdentificationStr);
		if (cacheFile.exists()) {
			result = cacheFile.delete();
		}
		return result;
	}
	
	public static void cleanCacheFile(Context context) {
		cleanCacheFile(context, CACHE_DURATION_THREE_DAYS);
	}

	/**
	 * Both directories are scanned whatever the mount state; list() returns null for a missing
	 * directory, which skips it. A file is deleted once the current time passes its last-modified
	 * time plus cache_life. With the default of 259,200,000 ms, that means any file untouched for
	 * over three days.
	 */
	public static void cleanCacheFile(Context context, long cache_life) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DISK_CACHE_DIR);
		File appDir = new File(context.getCacheDir().getAbsolutePath() + APP_CACHE_DIR);
		String[] ary = dir.list();
		if (ary != null) {
			for (String fileName : ary) {
				File file = new File(dir.getAbsolutePath() + "/" + fileName);
				if (System.currentTimeMillis() > (file.lastModified() + cache_life)) {
					file.delete();
				}
			}
		}
		String[] appAry = appDir.list();
		if (appAry != null) {
			for (String fileName : appAry) {
				File file = new File(appDir.getAbsolutePath() + "/" + fileName);
				if (System.currentTimeMillis() > (file.lastModified() + cache_life)) {
					file.delete();
				}
			}
		}
	}
}
