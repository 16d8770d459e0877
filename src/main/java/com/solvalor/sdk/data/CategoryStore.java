package com.solvalor.sdk.data;

import com.solvalor.core.MSCApp;
import com.solvalor.sdk.category.CategoryDatabaseService;
import com.solvalor.sdk.category.CategoryInfo;

import java.util.ArrayList;

/** The sub-categories of a category, from the category database shipped with the app. */
public class CategoryStore {

	public static ArrayList<CategoryInfo> getCategories(int parentId) {
		return new CategoryDatabaseService(MSCApp.appContext).getSubCategorysByParentId(parentId);
	}
}
