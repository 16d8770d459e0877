/*
 * Wraps a measure string and the ingredient groups. isAble is true when at least one non-null
 * group's isUnable is false; a null or empty list gives false.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeInfoIngredientGroups implements Serializable{

	public String measure;
	public ArrayList<RecipeDetailBeanIngredientgroupsItem> ingredient_groups;
	
	public boolean isAble() {
		if(ingredient_groups!=null&&!ingredient_groups.isEmpty()){
			for(RecipeDetailBeanIngredientgroupsItem item:ingredient_groups){
				if(item!=null&&!item.isUnable()){
					return true;
				}
			}
		}
		return false;
	}
}
