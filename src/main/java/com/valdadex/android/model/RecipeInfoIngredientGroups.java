/*
 * Wraps a recipe's ingredient groups together with a measure string. isAble reports whether at
 * least one group passes RecipeDetailBeanIngredientgroupsItem.isUnable as usable.
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeInfoIngredientGroups implements Serializable {
	public ArrayList<RecipeDetailBeanIngredientgroupsItem>	ingredient_groups;
	public String											measure;
	
	public boolean isAble() {
		if (ingredient_groups == null || ingredient_groups.isEmpty()) {
			return false;
		}
		// Null groups are skipped, and the first usable group ends the scan with true.
		for (RecipeDetailBeanIngredientgroupsItem item : ingredient_groups) {
			if (item == null) {
				continue;
			}
			if (!item.isUnable()) {
				return true;
			}
		}
		return false;
	}
}
