/*
 * Runs the activity's CursorLoader query synchronously off the main thread. It adds an ImageItem
 * for each row whose file exists directly in the chosen folder, then signals the activity's
 * handler to build the adapter.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.io.File;

/**
 * @ClassName: LoadThread
 * @Description: 加载图片线程
 */
class LoadThread extends Thread {
	final MultiChoosePic activity;

	LoadThread(MultiChoosePic parent) {
		activity = parent;
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// The query matches any DATA path containing folderPath, newest first. The cursor is read
		// by position and closed here.
		Cursor c = activity.cLoader.loadInBackground();
		int id = c.getColumnIndexOrThrow(Media._ID);
		int data = c.getColumnIndex(Media.DATA);
		int fileN = c.getCount();
		for (int i = 0; i < fileN; i++) {
			c.moveToPosition(i);
			int curId = c.getInt(id);
			String filePath = c.getString(data);
			// 验证文件是否存在
			File file=new File(filePath);
			// The LIKE query also matches subfolders and other paths that merely contain the
			// folder string. Comparing the parent directory exactly keeps only this folder's
			// files, and the exists() check drops rows for deleted files.
			if(file.exists()&&file.getParent().equals(activity.folderPath))
			{
				ImageItem item = new ImageItem(activity);
				item.id = curId;
				item.filePath = filePath;
				activity.images.add(item);
			}
		}
		c.close();
		//更新UI
		activity.updateUIHandler.sendEmptyMessage(0);
	}
}
