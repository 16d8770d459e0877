/*
 * Serializable pair grouping one MofangListModle and one IngredientListModle.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class SearchRecipeHeaderModle implements Serializable{

	public MofangListModle mofang;
	public IngredientListModle ingredient;
}
