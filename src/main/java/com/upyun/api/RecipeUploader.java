package com.upyun.api;

import android.content.Context;

import com.solvalor.bean.RecipeUploadInfo;
import com.solvalor.upload.MSCUPLoader;

import java.io.File;

/**
 * The app's recipe upload: the zip of a recipe (manifest and pictures) goes to the upload bucket
 * as recipe/<uid>/<time>.zip through the UpYun uploader (MSCUPLoader, tried again twice on
 * failure); the callback hears the upload's answer (the stored zip's URL), or on failure the
 * draft's backup folder.
 */
public class RecipeUploader {

	private static final int RETRIES = 2;

	private final String uid;
	private final RecipeUploadCallback callback;

	public RecipeUploader(Context context, String uid, RecipeUploadCallback callback) {
		this.uid = uid;
		this.callback = callback;
	}

	public void upload(final File zipFile, final String backupPath, final RecipeUploadInfo info) {
		if (zipFile == null || !zipFile.isFile()) {
			if (callback != null) callback.onRecipeUploadFail(backupPath, zipFile, info);
			return;
		}
		String remote = "/recipe/" + uid + "/" + System.currentTimeMillis() + ".zip";
		MSCUPLoader started = new MSCUPLoader().EasyUpload(RETRIES, zipFile.getPath(), remote,
				new MSCUPLoader.MSCUPLoaderCallBack() {
					@Override
					public void on_successed(String url) {
						if (callback != null) callback.onRecipeUploadSuccess(url, zipFile, info);
					}

					@Override
					public void on_failed(String localFile) {
						if (callback != null) callback.onRecipeUploadFail(backupPath, zipFile, info);
					}
				});
		if (started == null && callback != null) callback.onRecipeUploadFail(backupPath, zipFile, info);
	}
}
