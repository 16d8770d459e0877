package com.solvalor.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/** Requests over ApiClient (one API name each). */
public class NetworkHelper {

	/** The ingredient categories, each a JSONObject {category, childs: [{id, name, pinyin, ...}]}. */
	public static void getIngredientCategoryData(Context context, ResultCallback callback) {
		CommentApi.getIngredientCategories(context, false, ApiClient.then(callback, result -> {
			java.util.ArrayList<Object> categories = new java.util.ArrayList<Object>();
			JSONArray top = JSON.parseObject((String) result).getJSONArray("ingredient_getMainCategoryByOS");
			for (int i = 0; top != null && i < top.size(); i++)
				categories.addAll(top.getJSONObject(i).getJSONArray("childs"));
			return categories;
		}));
	}

	/** The ranking rows (title, pic, desc) as {"advert_getRankingdata": [...]}. */
	public static void getRankingData(Context context, ResultCallback callback) {
		ApiClient.post(context, "advert_getRankingdata", new Object[] {}, ApiClient.RAW, null, callback);
	}

	/** The recipe categories, each a JSONObject {tagname, categorylist: [{id, tagname, type, ...}]}. */
	public static void getRecipeCategoryData(Context context, ResultCallback callback) {
		CommentApi.getCategoryTags(context, false, ApiClient.then(callback,
				result -> new java.util.ArrayList<Object>(JSON.parseObject((String) result).getJSONArray("category_getAllTagList"))));
	}
}
