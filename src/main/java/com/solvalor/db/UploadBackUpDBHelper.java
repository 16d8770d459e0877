/*
 * Opens the upload_backup.db SQLite database at schema version 2 and owns its single uploadBackup
 * table. onCreate builds the table. onUpgrade either moves version-1 rows into the new layout
 * inside one transaction or, for any other version pair, drops and recreates the table and
 * discards its rows.
 */
package com.solvalor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadBackUpDBHelper  extends SQLiteOpenHelper {

	private static String dbName = "upload_backup.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and the migrating
	 * branch below handles only the 1-to-2 step.
	 */
	private static int version = 2;
	private static String tableName1 = "uploadBackup";
	
	public UploadBackUpDBHelper(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// backupState defaults to 0, so rows inserted without it start in the normal state; uid
		// has no default and stays null unless it is set.
		final String sql1 = "CREATE TABLE IF NOT EXISTS " + tableName1 + "(id integer primary key autoincrement,uid varchar(100),backupdir varchar(100),name varchar(100),coverUrl varchar(100),type varchar(100),time varchar(100),backupState integer DEFAULT 0)";

		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
			try {
				db.beginTransaction();
				final String tempTableName1 = tableName1 + "_temptable";
				// Renaming keeps the old rows readable under the temp name while a fresh table is
				// created under the original name, so the DROP that follows finds nothing to
				// remove.
				final String alertSql1 = "alter table " + tableName1 + " rename to " + tempTableName1;
				db.execSQL(alertSql1);
				final String dropSql1 = "DROP TABLE IF EXISTS " + tableName1;
				db.execSQL (dropSql1);
				onCreate(db);
				// Old ids are not copied, so rows get new autoincrement ids. Reading newest first
				// means the newest old row receives the lowest new id, which reverses the old
				// order. The old filepath column is carried into backupdir.
				final String sql1 = "SELECT * FROM " + tempTableName1 + " ORDER BY id DESC";
				Cursor cursor = db.rawQuery(sql1, null);
				ArrayList<HashMap<String, String>> allData = new ArrayList<HashMap<String, String>>();
				while (cursor.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
					String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
					String type = cursor.getString(cursor.getColumnIndex("type"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					map.put("id", id);
					map.put("name", name);
					map.put("coverUrl", coverUrl);
					map.put("filepath", filepath);
					map.put("type", type);
					map.put("time", time);
					allData.add(map);
				}
				cursor.close();
				for (int i = 0; i < allData.size(); i++) {
					// Inserted rows take backupState's default of 0 and a null uid.
					final String sql2 = "INSERT INTO " + tableName1 + " (backupdir,name,coverUrl,type,time) values (?,?,?,?,?)";		
					Object[] obj1 = new String[] {allData.get(i).get("filepath"), allData.get(i).get("name"), allData.get(i).get("coverUrl"), allData.get(i).get("type"), allData.get(i).get("time")};		
					db.execSQL(sql2, obj1);
				}
				final String dropSql2 = "DROP TABLE IF EXISTS " + tempTableName1;
				db.execSQL (dropSql2);
				// Without this mark, endTransaction rolls back this transaction's changes, and the
				// caught exception is only printed.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		} else {
			final String dropSql1 = "DROP TABLE IF EXISTS " + tableName1;
			db.execSQL (dropSql1);
			onCreate(db);
		}
	}
}
