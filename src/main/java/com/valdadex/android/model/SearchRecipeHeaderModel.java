package com.valdadex.android.model;

import java.io.Serializable;

/**
 * 菜谱搜索
 */
public class SearchRecipeHeaderModel implements Serializable{
			
	/** 相关食材 */
	public IngredientListModel ingredient;
	/** 相关标签 */
	public  MofangListModel mofang;

}
