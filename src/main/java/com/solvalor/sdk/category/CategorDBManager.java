/*
 * Provides the category SQLite database, copying a bundled asset file into the app's files
 * directory on first use and whenever the stored version is below the version constant. The
 * constructor must run first because it sets the static path used by openDatabase. closeDatabase
 * closes the handle from the most recent openDatabase call.
 */
package com.solvalor.sdk.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvalor.sdk.api.util.MSCLoger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CategorDBManager
{
	/**
	 * Raising this value makes every existing copy with a lower user_version be replaced from the
	 * asset on the next open.
	 */
	public static final int version = 3; //版本号
	private static final int BUFFER_SIZE = (400000);
	public static final String DB_NAME = "categorys.db";
	public static String PACKAGE_NAME = ""; //包名
	public static String DB_PATH; //数据库保存地址
	 private SQLiteDatabase database;
	 private Context context; 
	 
	 public CategorDBManager(Context context)
	 {
		 this.context = context;
	   	 DB_PATH = context.getFilesDir().getPath();
		 PACKAGE_NAME = context.getPackageName();
	 }
 
	 /*打开数据库*/
	 public SQLiteDatabase openDatabase()
	 {
		 this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
		 return this.database;
	 }
    
	private SQLiteDatabase openDatabase(String dbfilePath)
	{
		File file = new File(dbfilePath);
		SQLiteDatabase db = null;
		try
		{
			if(!file.exists())
			{/*判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库*/
				writeDbFileToTarget(dbfilePath);
				
				db = SQLiteDatabase.openOrCreateDatabase(dbfilePath , null);
				
				db.setVersion(version);

			}
			else
			{
				db = SQLiteDatabase.openOrCreateDatabase(dbfilePath, null);
				
				// An older copy is closed and deleted before the asset is copied over it, so any
				// rows added locally are lost.
				if(db != null && db.getVersion() < version)
				{
					db.close();
					file.delete();
					
					writeDbFileToTarget(dbfilePath);
					
					db = SQLiteDatabase.openOrCreateDatabase(dbfilePath, null);
					db.setVersion(version);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			MSCLoger.e(context, "Database File not found");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			MSCLoger.e(context, "Database IO exception");
			e.printStackTrace();
		}
	 	// Returns null when copying the asset fails, after logging the failure.
	 	return db;
	}
  
    private void writeDbFileToTarget(String targetFile) throws IOException
    {
        InputStream is = this.context.getAssets().open(DB_NAME);
        FileOutputStream fos = new FileOutputStream(targetFile);
        byte [] buffer = new byte [BUFFER_SIZE];
        int count = 0;
        while ((count = is.read(buffer)) > 0)
        {
        	fos.write(buffer, 0, count);
        }
        fos.close();
        is.close();
    }

    public void closeDatabase()
    {
        this.database.close();   
    }
}
