/*
 * Holds one named ingredient group, with each ingredient stored as a string map, and decides
 * whether the group has usable content.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecipeDetailBeanIngredientgroupsItem implements Serializable{

	public String group_name;
	public ArrayList<HashMap<String, String>> ingredients;
	public HashMap<String, String> pinyin;
	/**
	 * Returns false as soon as the group has a non-empty name and a non-null ingredient whose
	 * first map key is non-empty and does not start with "InGrEdIeNtNaMe". Every other case
	 * returns true, including a null or empty list. Only one key per map is checked, and HashMap
	 * fixes no key order.
	 */
	public boolean isUnable() {
		if(!StringUtils.isEmpty(group_name)&&(ingredients!=null&&!ingredients.isEmpty())){
			for(HashMap<String, String> item:ingredients){
				if(item==null){
					continue;
				}
				Iterator<String> itor = item.keySet().iterator();
				if((itor!=null&&itor.hasNext())){
					String next = itor.next();
					if (!StringUtils.isEmpty(next)&&!next.startsWith("InGrEdIeNtNaMe")) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
}
