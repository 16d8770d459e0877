/*
 * Creates and opens the local SQLite file msc_local.db. The first time the file is made, onCreate
 * builds cate_info and fills it with one row per CATE_INFO entry. Callers must call open() before
 * getDatabase(), which returns the handle that open() stored. The same req_id can appear under
 * more than one cate_id (501 is under 5, 9 and 10), so a row is found by the pair, not by req_id
 * alone.
 */
package com.jallafen.tianxiameishi.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: cate_info(id, cate_id, req_id, display_name) lists the entries of
 * each category: ingredients (1-6), cuisines (7) and recipe collections (8-11); req_id is the
 * entry's id on the server.
 */
public class LocalDbHelper extends SQLiteOpenHelper {

	/**
	 * Each row is cate_id, req_id and display_name as text. onCreate parses the first two with
	 * Integer.parseInt, so a non-numeric entry there makes table creation throw.
	 */
	private static final String[][] CATE_INFO = {
			{"1", "101", "猪肉"}, {"1", "102", "牛肉"}, {"1", "103", "鸡肉"}, {"1", "104", "排骨"}, {"1", "105", "鸡蛋"},
			{"2", "201", "鱼"}, {"2", "202", "虾"},
			{"3", "301", "豆腐"}, {"3", "302", "牛奶"},
			{"4", "401", "大米"}, {"4", "402", "面粉"},
			{"5", "501", "白菜"}, {"5", "502", "土豆"}, {"5", "503", "西红柿"},
			{"6", "601", "苹果"}, {"6", "602", "香蕉"},
			{"7", "11", "家常菜"}, {"7", "12", "面食"}, {"7", "13", "汤羹"},
			{"8", "502", "养胃面食"}, {"9", "501", "上班族"}, {"10", "501", "快手家常菜"}, {"11", "502", "面食合集"}};

	/**
	 * Null until open() runs.
	 */
	private SQLiteDatabase database;

	public LocalDbHelper(Context context) {
		super(context, "msc_local.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate only for a new database file, so changes to CATE_INFO do
		// not reach a file that already exists at version 1.
		db.execSQL("CREATE TABLE cate_info (id INTEGER PRIMARY KEY AUTOINCREMENT, cate_id INTEGER, req_id INTEGER, display_name TEXT)");
		for (String[] row : CATE_INFO) {
			ContentValues values = new ContentValues();
			values.put("cate_id", Integer.parseInt(row[0]));
			values.put("req_id", Integer.parseInt(row[1]));
			values.put("display_name", row[2]);
			db.insert("cate_info", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		database = getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
