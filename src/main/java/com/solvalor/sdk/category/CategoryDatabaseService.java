/*
 * Reads rows of the Category table into CategoryInfo lists, with each public query passing its SQL
 * and bound arguments to one shared helper. The helper opens the database through the manager on
 * every call and closes it afterwards, so no connection stays open between queries.
 */
package com.solvalor.sdk.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CategoryDatabaseService {
    CategorDBManager mCategorDBManager;

    public CategoryDatabaseService(Context context) {
        mCategorDBManager = new CategorDBManager(context);
    }

    /**
     * Maps columns by position, not by name. The first seven columns fill id through sort, and the
     * next three fill subject, red and pinyin only when the result has at least ten columns.
     * Returns null if the database can't be opened, otherwise a possibly empty list.
     */
    private ArrayList<CategoryInfo> queryCategoryInfosBySQL(String SQL, String[] conds) {
        ArrayList<CategoryInfo> data = new ArrayList<CategoryInfo>();

        SQLiteDatabase dataBase = mCategorDBManager.openDatabase();
        if (dataBase == null) {
            assert (false);
            return null;
        }

        Cursor cursor = dataBase.rawQuery(SQL, conds);
        while (cursor.moveToNext()) {
            CategoryInfo info = new CategoryInfo();
            // Looking up the index of column n's own name gives back n, so each field is read from
            // the nth column of the SELECT * result.
            info.id = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(0)));
            info.cid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(1)));
            info.name = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(2)));
            info.level = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(3)));
            info.parentid = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(4)));
            info.type = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(5)));
            info.sort = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(6)));
            // With fewer than ten columns, red and pinyin get defaults and subject keeps its
            // current value.
            if (cursor.getColumnCount() < 10) {
                info.subject = info.subject;
                info.red = 0;
                info.pinyin = "";
            } else {
                info.subject = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(7)));
                info.red = cursor.getInt(cursor.getColumnIndex(cursor.getColumnName(8)));
                info.pinyin = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(9)));
            }
            data.add(info);
        }
        cursor.close();
        mCategorDBManager.closeDatabase();

        return data;
    }

    public ArrayList<CategoryInfo> getCustomCategory()
    {
    	final String mSQL = " SELECT * FROM Category WHERE Level = 0 ORDER BY Sort DESC ";
    	String[] conds = new String[]{};
    	return queryCategoryInfosBySQL(mSQL, conds);
    }
    
    public ArrayList<CategoryInfo> getCategorysByLevel(int level) {
        final String mSQL = " SELECT * FROM Category WHERE Level = ? ORDER BY sort DESC";
        // The level is bound as a string, so level 2 becomes the argument "2".
        String[] conds = new String[]{level + ""};

        return queryCategoryInfosBySQL(mSQL, conds);
    }

    public ArrayList<CategoryInfo> getSubCategorysByParentId(int parentId) {
        final String mSQL = " SELECT * FROM Category WHERE Parentid = ? ORDER BY sort DESC";
        String[] conds = new String[]{parentId + ""};

        return queryCategoryInfosBySQL(mSQL, conds);
    }

    public ArrayList<CategoryInfo> getInfoById(String id) {
        final String mSQL = " SELECT * FROM Category WHERE id = ?";
        String[] conds = new String[]{id};

        return queryCategoryInfosBySQL(mSQL, conds);
    }
}
