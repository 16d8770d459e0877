/*
 * Holds one named ingredient group, with each ingredient stored as a string map, and uses isUnable
 * to judge whether the group has usable data.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecipeDetailBeanIngredientgroupsItem implements Serializable {
	public ArrayList<HashMap<String, String>>	ingredients;
	public HashMap<String, String>				pinyin;
	public String								group_name;
	
	/**
	 * 无效的食材组，空数据或者格式无效的集合
	 */
	public boolean isUnable() {
		// A blank group_name or an empty ingredient list means the group is unusable. Otherwise
		// the group becomes usable once any non-null map has a first iterated key that is
		// non-blank and lacks the "InGrEdIeNtNaMe" prefix. Example: [{}, {"InGrEdIeNtNaMe1": "x"}]
		// returns true.
		if (StringUtil.isBlank(group_name) || ingredients == null || ingredients.isEmpty()) {
			return true;
		}
		for (HashMap<String, String> item : ingredients) {
			if(item == null) {
				continue;
			}
			Iterator<String> iterator = item.keySet().iterator();
			if (iterator == null || !iterator.hasNext()) {
				continue;
			}
			String key = iterator.next();
			if (!StringUtil.isBlank(key) && !key.startsWith("InGrEdIeNtNaMe")) {
				return false;
			}
		}
		return true;
	}
	
}
