package com.solvalor.core;

import android.content.Context;

/** Requests over ApiClient (one API name each). */
public class RecipeApi {

	/** json: {"id": recipe id, "ingredient1": {main name: amount}, "ingredient2": {side name: amount}}, sent as its fields; answers "1". */
	public static void editRecipeIngredient(Context context, String json, ResultCallback callback) {
		ApiClient.post("recipe_editClientRecipeIngredient", com.alibaba.fastjson.JSON.parseObject(json), null, ApiClient.RAW, null, callback);
	}
}
