package com.solvalor.sdk.api;

import com.solvalor.core.MSCApp;
import com.solvalor.sdk.category.CategoryDatabaseService;
import com.solvalor.sdk.category.CategoryInfo;

import java.util.ArrayList;

/** The recipe categories of the category database shipped with the app. */
public class RecipeApi {

	/** The categories of one level (1: the top ones under the custom level 0). */
	public static ArrayList<CategoryInfo> getCategories(int level) {
		return new CategoryDatabaseService(MSCApp.appContext).getCategorysByLevel(level);
	}

	public static ArrayList<CategoryInfo> getChildCategories(int parentId) {
		return new CategoryDatabaseService(MSCApp.appContext).getSubCategorysByParentId(parentId);
	}
}
