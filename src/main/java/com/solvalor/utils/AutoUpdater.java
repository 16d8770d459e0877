/*
 * Downloads a newer APK to external storage and launches the system installer for it. update shows
 * a confirm dialog, or with retry set goes straight to update_start. update_start runs up to three
 * download attempts on a background thread, ten seconds apart, and installs after the first
 * success. The static flags are shared between threads: _is_downloading lets only one download run
 * at a time, and _is_stoping ends a running read loop and the retry loop. download resumes a
 * partial file with an HTTP Range request and checks size and CRC32 when the bean supplies them.
 */
package com.solvalor.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.solvalor.bean.AppInfoBean;
import com.solvalor.runtime.MSCRuntime;
import com.solvalor.sdk.MSCEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoUpdater {

	public static final String DEFAULT_LOCAL_PATH = "haowei/update";
	
	public static AtomicBoolean _is_downloading = new AtomicBoolean(false);
	public static AtomicBoolean _is_stoping = new AtomicBoolean(false);
	public static long _apk_filesize = 0;
	public static long _apk_download_total = 0;
	
	/**
	 * Returns the update folder on mounted external storage, creating it if needed. Returns null
	 * when storage isn't mounted or the folder can't be made.
	 */
	private static String get_target_filepath() {
		String local_update_path = null;
		boolean is_sdcard_exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (is_sdcard_exist) {
			File sdcard_dir = Environment.getExternalStorageDirectory();
			local_update_path = (sdcard_dir.getAbsolutePath() + "/" + DEFAULT_LOCAL_PATH);

			File target = new File(local_update_path);
			if (!target.exists()) {
				if (!target.mkdirs()) {
					local_update_path = null;
				}
			}
		}

		return local_update_path;
	}

	public static int update(Context context, final AppInfoBean update_bean) {
		return update(context, update_bean, false);
	}
	
	/**
	 * Returns -1 for a null context and -2 for a null bean. Otherwise it returns 0, including when
	 * a download is already running and only a toast is shown.
	 */
	public static int update(Context context, final AppInfoBean update_bean, boolean retry) {
		if (context == null) {
			return -1;
		}

		if (update_bean == null) {
			return -2;
		}

		if (_is_downloading.get()) {
			Toast.makeText(context, "好味正在升级...", Toast.LENGTH_SHORT).show();
			return 0;
		}

		// For example, package a.b and coding 12 give <folder>/a.b.12.apk, so a partial download
		// of the same version is found again and resumed.
		final String local_filename = 
				get_target_filepath() + "/" + MSCEnvironment.getAppPackageName() + "." + update_bean.coding + ".apk";
		if(retry){
			return update_start(context, update_bean, local_filename);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("发现新版本 [更新日期:" + update_bean.times + "]");
		builder.setMessage(update_bean.message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any forceupdate value other than N ends the whole process when the user cancels.
				if(update_bean.forceupdate.equals("N")){
					dialog.dismiss();
				}
				else{
					System.exit(0);
				}
			}
		});

		File target_file = new File(local_filename);
		if (target_file.exists()) {
			// Shown only when a file for this version already exists. It deletes that file and
			// starts the download again from zero.
			builder.setNeutralButton("重新更新",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_is_downloading.get()) {
						return;
					}

					if (AutoUpdater.remove_target(local_filename, false) != 0) {
						Toast.makeText(context, "更新缓存清理失败!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "更新缓存清理成功!",
								Toast.LENGTH_SHORT).show();
					}

					AutoUpdater.update_start(context, update_bean,
							local_filename);
					dialog.dismiss();
				}
			});
		}
		builder.setPositiveButton((target_file.exists() ? "继续升级" : "升级"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AutoUpdater.update_start(context, update_bean,
								local_filename);
						dialog.dismiss();
					}
				});

		builder.create().show();

		return 0;
	}

	public static int update_start(final Context context, final AppInfoBean update_bean, final String localpath) {
		if (_is_downloading.get()) {
			return -1;
		}

		new Thread(new Runnable() {
			public void run() {
				// The earlier get is only a quick exit. This compareAndSet is what stops two
				// threads from downloading at once, since both could pass that get.
				if (_is_downloading.compareAndSet(false, true)) {
					// A non-zero download result waits ten seconds and tries again, unless a stop
					// was requested. After three failures the flags are reset without installing.
					for (int i = 0; i < 3; ++i) {
						if (0 != AutoUpdater.download(context, update_bean,
								localpath)) {
							if (_is_stoping.get()) {
								break;
							}
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}

						if (0 != AutoUpdater.install_target(context, localpath)) {
						}

						break;
					}

					_is_downloading.set(false);
					_is_stoping.set(false);
				}
			}
		}).start();

		return 0;
	}
	
	/**
	 * Only raises the stop flag while a download runs. It returns at once without waiting and
	 * always returns 0.
	 */
	public static int update_stop( ){
		if (!_is_downloading.get()){
			return 0;
		} 
		
		if (!_is_stoping.compareAndSet(false, true)){
			return 0;
		}
		
		return 0;
	}

	/**
	 * Deletes the file if present and, when brecreate is set, creates an empty one. Returns 0, or
	 * -1 for a bad path, -2 for a failed delete, and -3 or -4 for a failed create.
	 */
	public static int remove_target(String target, boolean brecreate) {
		if (target == null || target.equals("")) {
			return -1;
		}

		File file = new File(target);
		if (file.exists()) {
			if (!file.delete()) {
				return -2;
			}
		}

		if (brecreate) {
			try {
				if (!file.createNewFile()) {
					return -3;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -4;
			}
		}

		return 0;
	}

	public static int install_target(Context context, String target) {
		if (context == null) {
			return -1;
		}

		if (target == null || target.equals("")) {
			return -2;
		}

		File file = new File(target);
		if (!file.exists()) {
			return -3;
		}

		try {
			// Opens the APK with ACTION_VIEW and the package-archive MIME type. NEW_TASK lets a
			// non-activity context start it.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return -4;
		}

		return 0;
	}

	@SuppressWarnings("unused")
	public static int download(final Context context,final AppInfoBean update_bean, final String localpath) {
		if (context == null) {
			return -1;
		}

		if (update_bean == null) {
			return -2;
		}

		if (localpath == null || localpath.equals("")) {
			return -3;
		}

		File file = new File(localpath);
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					return -4;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -5;
			}
		}

		long local_filesize = file.length();
		long remote_filesize = 0;
		// Unless file checking is on and a CRC32 and a positive size are given, the expected size
		// is unknown (0) and is fetched from the server below.
		if(update_bean.checkfile == 0 || update_bean.filecrc32 == 0 || update_bean.filesize <= 0){
			remote_filesize = 0;
		}
		else{
			remote_filesize = update_bean.filesize;
		}
		
		HttpURLConnection conn = null;
		InputStream input_stream = null;
		try {
			if (local_filesize > 0 && remote_filesize <= 0) {
				// 取得连接对象
				URL url = new URL(update_bean.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(60000);
				remote_filesize = conn.getContentLength();
				conn.disconnect();
			}

			// 如果本地文件大小与服务端返回的大小一致
			if (local_filesize == remote_filesize) {
				long local_filecrc32 = MSCRuntime.CRC32File(localpath);
				if (update_bean.filecrc32 != 0 && local_filecrc32 == update_bean.filecrc32) {
					return 0;
				}

				if (0 != remove_target(localpath, true)){
					return -6;
				}
				
				local_filesize = 0;
			}

			// 如果本地文件大小比服务端远程文件还要大，则尝试删除本地文件
			if (local_filesize > remote_filesize) {
				if (0 != remove_target(localpath, true)){
					return -6;
				}
				local_filesize = 0;
			}

			// 取得连接对象
			URL url = new URL(update_bean.url);
			conn = (HttpURLConnection) url.openConnection();

			// 设置续传属性
			if (local_filesize > 0) {
				conn.setRequestProperty("Range", "bytes=" + local_filesize + "-");
			}

			conn.setRequestMethod("GET");
			conn.setReadTimeout(60000);

			// 续传时返回的长度只是剩余部分
			remote_filesize = local_filesize + conn.getContentLength();
			input_stream = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (conn == null){
			return -7 ;
		}

		if (input_stream == null){
			conn.disconnect();
			return -8;
		}
		
		FileOutputStream file_output_stream = null;
		try{
			// Opened in append mode so resumed bytes land after the existing ones.
			file_output_stream = new FileOutputStream(localpath, true);
		}catch (FileNotFoundException e) {	
			e.printStackTrace();
		}
		
		if (file_output_stream == null){
			try{
				input_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			conn.disconnect();
			return -9;
		}
		
		long count = local_filesize;
		byte[] bytes = new byte[8192];
		int readsize = 0;
		// Checking the stop flag before each 8 KB read lets update_stop end the transfer between
		// chunks.
		while (!_is_stoping.get()) {
			try {
				readsize = input_stream.read(bytes);
				if (readsize < 0) {
					break;
				}

				count += readsize;
				file_output_stream.write(bytes, 0, readsize);
			} catch (IOException e) {
				e.printStackTrace();
				try{
					input_stream.close();
					file_output_stream.close();
				}catch (IOException ex) {
					e.printStackTrace();
				}
				conn.disconnect();
				return -11;
			}
		}

		try {
			file_output_stream.flush();
			file_output_stream.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try{
			input_stream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		conn.disconnect();

		// 未读到结尾即退出循环，说明下载被停止
		if (readsize >= 0) {
			return -10;
		}
		
		// A count that differs from the expected total returns -20 and keeps the file, so the next
		// attempt can resume from its current length.
		if (count != remote_filesize){
			return -20;
		}
		
		file = new File(localpath);
		if (!file.exists()){
			return -21;
		}
		
		// A CRC32 mismatch deletes the file, so the next attempt starts from scratch.
		if (update_bean.filecrc32 != 0 && update_bean.filecrc32 != MSCRuntime.CRC32File(localpath)){
			file.delete();
			return -22;
		}
		
		return 0;
	}
}
