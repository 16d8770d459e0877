package com.upyun.api;

import com.solvalor.bean.RecipeUploadInfo;

import java.io.File;

/** Told, on the main thread, whether RecipeUploader could upload a recipe's zip. */
public interface RecipeUploadCallback {

	/** result: the upload's answer, the URL of the stored zip. */
	void onRecipeUploadSuccess(String result, File zipFile, RecipeUploadInfo recipeUploadInfo);

	void onRecipeUploadFail(String backUpDirPath, File zipFile, RecipeUploadInfo recipeUploadInfo);
}
