/*
 * Data access for the uploadBackup table, reached through UploadBackUpDBHelper. Most methods open
 * a writable database, run parameterized SQL, map result rows to UploadBackUpInfo, and close the
 * database before returning. Rows are identified by their autoincrement id, but save uses
 * backupdir as the lookup key to choose between insert and update. The uid column is neither
 * written nor read here.
 */
package com.solvalor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UploadBackupDadabaseService {

	/**正常或者上传中状态表示*/
	public static final int UPLOAD_NORMAL_STATE = 0;
	/**失败状态*/
	public static final int UPLOAD_FAIL_STATE = 1;
	
	/**
	 * One helper serves the service's lifetime, and each method asks it for a writable database.
	 */
	private UploadBackUpDBHelper dataBaseHelper;
	
	public UploadBackupDadabaseService(Context context) {
		dataBaseHelper = new UploadBackUpDBHelper(context);
	}
	
	/**
	 * 保存上传信息
	 * @param info
	 */
	public void save (UploadBackUpInfo info) {
		// exsitBackUp opens and closes its own handle before this method opens another, so the
		// check and the write are separate steps rather than one transaction.
		boolean isExsitBackup = exsitBackUp(info.backupdir);
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		if (isExsitBackup) {
			// The update matches every row with this backupdir and leaves id, uid and backupState
			// unchanged.
			String sql = "UPDATE uploadBackup SET name=?,coverUrl=?,type=?,time=? WHERE backupdir=?";
			Object[] objs = new String[] {info.name, info.coverUrl, info.type, info.time, info.backupdir};
			db.execSQL(sql, objs);
		} else {
			// A new row gets the next autoincrement id, backupState 0 from the column default, and
			// a null uid.
			String sql = "INSERT INTO uploadBackup (backupdir,name,coverUrl,type,time) values (?,?,?,?,?)";		
			Object[] objs = new String[] {info.backupdir, info.name, info.coverUrl, info.type, info.time};		
			db.execSQL(sql, objs);
		}
		db.close();
	}
	
	/**
	 * Targets one row by id; an id with no matching row changes nothing.
	 */
	public void updateBackupdirForId(String backupdir, int id) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		String sql = "UPDATE uploadBackup SET backupdir=? WHERE id=?";
		Object[] objs = new Object[] {backupdir, id};
		db.execSQL(sql, objs);
	}
	
	
	/**
	 * Sets every row with this backupdir to 1 (failed); within this class, only a fresh insert
	 * yields state 0 again.
	 */
	public void setUploadStateFail(String backupdir) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		final String sql = "UPDATE uploadBackup SET backupState=? WHERE backupdir=?";
		Object[] obj2 = new Object[] {UPLOAD_FAIL_STATE, backupdir};
		db.execSQL(sql, obj2);
		db.close();
	}
	
	/**
	 * 删除上传信息
	 * @param id
	 */
	public void delete(int id) {
		// Deleting an id that has no row is a no-op.
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		String sql = "DELETE FROM uploadBackup WHERE id=?";
		Object[] obj = new Object[] {id};
		db.execSQL(sql, obj);
		db.close();
	}
	
	/**
	 * Removes every row that shares this backupdir, whereas delete removes at most one.
	 */
	public void deleteForBackupdir(String backupdir) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		String sql = "DELETE FROM uploadBackup WHERE backupdir=?";
		Object[] obj = new String[] {backupdir};
		db.execSQL(sql, obj);
		db.close();
	}
	
	/**获取所有上传信息*/
	public ArrayList<UploadBackUpInfo> findAll() {
		ArrayList<UploadBackUpInfo> allData = new ArrayList<UploadBackUpInfo>();
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		// Highest id comes first, so the most recently inserted row leads the list; an empty table
		// yields an empty list, never null.
		String sql = "SELECT * FROM uploadBackup ORDER BY id DESC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
		    UploadBackUpInfo uploadInfo = new UploadBackUpInfo();
		    int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
			String backupdir = cursor.getString(cursor.getColumnIndex("backupdir"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			// uid is not mapped, so returned objects always carry a null uid.
			int backupState = cursor.getInt(cursor.getColumnIndex("backupState"));
			uploadInfo.id = id;
			uploadInfo.name = name;
			uploadInfo.coverUrl = coverUrl;
			uploadInfo.backupdir = backupdir;
			uploadInfo.type = type;
			uploadInfo.time = time;
			uploadInfo.backupState = backupState;
			allData.add(uploadInfo);
		}
		cursor.close();
		db.close();
		return allData;
	}
	
	/**获取id的上传信息*/
	public UploadBackUpInfo getBackup(int id) {
		UploadBackUpInfo uploadInfo = null;
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		String sql = "SELECT * FROM uploadBackup WHERE id=?";
		// The int is passed as a String because rawQuery accepts only String selection arguments.
		String[] selectionArgs = {id + ""};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			uploadInfo = new UploadBackUpInfo();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
			String backupdir = cursor.getString(cursor.getColumnIndex("backupdir"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			int backupState = cursor.getInt(cursor.getColumnIndex("backupState"));
			// id comes from the argument, not the cursor; the two are equal for a matched row, and
			// the method returns null when no row matches.
			uploadInfo.id = id;
			uploadInfo.name = name;
			uploadInfo.coverUrl = coverUrl;
			uploadInfo.backupdir = backupdir;
			uploadInfo.type = type;
			uploadInfo.time = time;
			uploadInfo.backupState = backupState;
		}
		db.close();
		cursor.close();
		return uploadInfo;
	}
	
	
	/**判断是否存在上传文件*/
	public boolean exsitBackUp(String backupdir) {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		String sql = "SELECT * FROM uploadBackup WHERE backupdir=?";
		String[] selectionArgs = {backupdir};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// moveToFirst is true when at least one row matches, so rows with a duplicate backupdir
		// still give true.
		boolean result = cursor.moveToFirst();
		db.close();
		cursor.close();
		return result;
	}
	
	/**获取上传文件总数*/
	public int getTatleCount() {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		// COUNT(*) returns exactly one row, so moveToFirst succeeds and the initial 0 is only a
		// fallback.
		String sql = "SELECT COUNT(*) FROM uploadBackup";
		Cursor cursor = db.rawQuery(sql, null);
		int tatleCount = 0;
		if (cursor.moveToFirst()) {
			tatleCount = cursor.getInt(0);
		}
		db.close();
		cursor.close();
		return tatleCount;
	}
	
}
