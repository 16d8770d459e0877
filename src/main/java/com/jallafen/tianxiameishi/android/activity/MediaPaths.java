/*
 * For each media id, looks up the file path column of the external image store. The paths keep the
 * order of the ids, and ids with no row are skipped.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/** The files of gallery pictures chosen by their media ids. */
final class MediaPaths {

	static ArrayList<String> of(Context context, ArrayList<Integer> ids) {
		ArrayList<String> paths = new ArrayList<String>();
		// A null list of ids yields an empty list, never null.
		if (ids == null) {
			return paths;
		}
		for (Integer id : ids) {
			Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
					new String[]{String.valueOf(id)}, null);
			if (c == null) {
				continue;
			}
			try {
				if (c.moveToFirst()) {
					paths.add(c.getString(0));
				}
			} finally {
				// The cursor is closed in finally, so a failing read still releases it.
				c.close();
			}
		}
		return paths;
	}
}
