/*
 * Groups of recipe ingredients, where isAble() reports whether any group is fit to show. Each
 * group has a name, a pinyin map and an ingredient list; isUnable() rejects a group whose name is
 * empty or whose list is null or empty.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipeDetailBeanIngredientgroups implements Serializable {
    public String measure;
    public ArrayList<RecipeDetailBeanIngredientgroupsItem> ingredient_groups;

    /**
     * Returns false for a null or empty list and skips null items. For [null, a group named "", a
     * group "A" with one ingredient], the third item makes the result true.
     */
    public boolean isAble(){
        if(ingredient_groups == null || ingredient_groups.isEmpty())
            return false;
        for(RecipeDetailBeanIngredientgroupsItem item : ingredient_groups){
            if(item == null)
                continue;
            if(item.isUnable()==false)
                return true;
        }
        return false;
    }

    public class RecipeDetailBeanIngredientgroupsItem implements Serializable {
        public HashMap<String,String> pinyin;
        public String group_name;
        public ArrayList<HashMap<String,String>> ingredients;
        /**
         * Only group_name and ingredients are checked; pinyin is ignored.
         */
        public boolean isUnable(){
            return StringUtils.isEmpty(group_name) ||
                 ingredients == null || ingredients.isEmpty();
        }
    }

}
