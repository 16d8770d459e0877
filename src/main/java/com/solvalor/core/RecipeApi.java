package com.solvalor.core;

import android.content.Context;

/** Requests over ApiClient (one API name each). */
public class RecipeApi {

	public static void editRecipeIngredient(Context p0, String p1, ResultCallback p2) {
		ApiClient.post(p0, "recipe_editClientRecipeIngredient", new Object[] { "body", p1 }, ApiClient.RAW, null, p2);
	}
}
