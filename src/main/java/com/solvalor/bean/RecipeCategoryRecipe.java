/*
 * Tag-based recipe categories. A RecipeCategoryRecipe holds a list of CategoryListRecipe entries
 * that fix() cleans of nulls, and CategoryListRecipeComment is a separate title, description and
 * picture record with its own fix().
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeCategoryRecipe implements Serializable {
	public String tagname;
	public String tagid;
	public ArrayList<CategoryListRecipe> categorylist ;
	public class CategoryListRecipe implements Serializable{
		public String parent_tagname;
		public String parent_tagid;
		public String id;
		public String tagname;
		public String type;
		public String idx;
		public String pic;
		public String pinyin;
		public String url;
		public int titleIndex;//分类起始坐标
		public boolean isShowMore;//是否有展开更多
		public boolean isCloseMore;//是否有关闭更多

		/**
		 * Turns null into "" for id, idx, tagname, pinyin, type, pic and url; parent_tagname and
		 * parent_tagid keep whatever value they have.
		 */
		public CategoryListRecipe fix(){
			if(this.id == null){
				this.id = "";
			}
			if(this.idx == null){
				this.idx = "";
			}
			if(this.tagname == null){
				this.tagname = "";
			}
			if(this.pinyin == null){
				this.pinyin = "";
			}
			if(this.type == null){
				this.type = "";
			}
			if(this.pic == null){
				this.pic = "";
			}
			if(this.url == null){
				this.url = "";
			}

			return this;
		}

		/**
		 * Builds a new entry under the same enclosing RecipeCategoryRecipe, because an inner class
		 * needs an outer instance.
		 */
		public CategoryListRecipe newInstance(){
			return new CategoryListRecipe();
		}
	}


	public class CategoryListRecipeComment implements Serializable{
		public String title;
		public String desc;
		public String idx;
		public String pic;

		/**
		 * Sets the four text fields to "" when null. It returns nothing, so unlike
		 * CategoryListRecipe.fix() it cannot be chained.
		 */
		public void fix(){
			if(this.title == null){
				this.title = "";
			}
			if(this.pic == null){
				this.pic = "";
			}
			if(this.desc == null){
				this.desc = "";
			}
			if(this.idx == null){
				this.idx = "";
			}
		}
	}
}
