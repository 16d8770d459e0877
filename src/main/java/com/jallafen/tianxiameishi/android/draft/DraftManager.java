package com.jallafen.tianxiameishi.android.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Unsent uploads kept on the device: one row per draft with its kind ("recipe" or "pai"), name,
 * cover file, time and the form as text. Newest first.
 */
public class DraftManager extends SQLiteOpenHelper {

	public DraftManager(Context context) {
		super(context, "msc_draft.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE draft (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, coverUrl TEXT, time TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getDraftCount() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM draft", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Each draft as a map: id, type, name, coverUrl, time, data. */
	public ArrayList<HashMap<String, String>> getDrafts() {
		ArrayList<HashMap<String, String>> drafts = new ArrayList<HashMap<String, String>>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, type, name, coverUrl, time, data FROM draft ORDER BY id DESC", null);
		try {
			while (c.moveToNext()) {
				HashMap<String, String> draft = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					draft.put(c.getColumnName(i), c.getString(i));
				}
				drafts.add(draft);
			}
		} finally {
			c.close();
		}
		return drafts;
	}

	/** Keeps a draft (a new one when id is null) and gives its id. */
	public String saveDraft(String id, String type, String name, String coverUrl, String data) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("name", name);
		values.put("coverUrl", coverUrl);
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		values.put("data", data);
		if (id == null) {
			return String.valueOf(getWritableDatabase().insert("draft", null, values));
		}
		getWritableDatabase().update("draft", values, "id=?", new String[]{id});
		return id;
	}

	public void deleteDraft(String id) {
		getWritableDatabase().delete("draft", "id=?", new String[]{id});
	}
}
