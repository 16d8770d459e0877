package com.solvalor.core;

import android.content.Context;

/** Requests of the middle tree over ApiClient (one API name each). */
public class NetworkHelper {

	public static void getIngredientCategoryData(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "ingredient_getIngredientCategoryData", new Object[] {  }, ApiClient.LIST, com.alibaba.fastjson.JSONObject.class, p1);
	}

	/** The ranking boards (title, pic, desc) as {"advert_getRankingdata": [...]}. */
	public static void getRankingData(Context context, ResultCallback callback) {
		ApiClient.post(context, "advert_getRankingdata", new Object[] {  }, ApiClient.RAW, null, callback);
	}

	public static void getRecipeCategoryData(Context p0, ResultCallback p1) {
		ApiClient.post(p0, "recipe_getRecipeCategoryData", new Object[] {  }, ApiClient.LIST, com.alibaba.fastjson.JSONObject.class, p1);
	}
}
