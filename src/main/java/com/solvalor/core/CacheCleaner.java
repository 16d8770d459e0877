/*
 * Deletes cache files last modified at or before a cutoff, recursing through the internal and
 * external cache directories but leaving the directories themselves.
 */
package com.solvalor.core;

import android.content.Context;

import java.io.File;

/** Empties the app's cache folders (internal and external) of files older than keepMillis. */
public class CacheCleaner {

	public static void clear(Context context, long keepMillis) {
		// With keepMillis 3600000, only files changed within the last hour survive.
		long before = System.currentTimeMillis() - keepMillis;
		delete(context.getCacheDir(), before);
		delete(context.getExternalCacheDir(), before);
	}

	public static void clearCache(Context context, long keepMillis) {
		clear(context, keepMillis);
	}

	private static void delete(File dir, long before) {
		// Skips a null external cache dir or one that cannot be listed.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				delete(f, before);
			else if (f.lastModified() <= before)
				f.delete();
		}
	}
}
