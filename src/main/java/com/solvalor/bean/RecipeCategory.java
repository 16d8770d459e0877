/*
 * Three-level category tree. A RecipeCategory holds RecipeCategoryChildP entries in childs, and
 * each of those holds RecipeCategoryChildC entries in its own childs.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeCategory implements Serializable {

	public String pcategory;
	public String ppinyin;
	public String psort;

	public ArrayList<RecipeCategoryChildP> childs;

	/**
	 * Non-static inner class, so each instance is tied to an enclosing RecipeCategory; its factory
	 * method creates a child under that same outer object.
	 */
	public class RecipeCategoryChildP implements Serializable {

		public String category;
		public String num;
		public String cpinyin;

		public ArrayList<RecipeCategoryChildC> childs;

		public RecipeCategoryChildC newInstance_RecipeCategoryChildC() {
			RecipeCategoryChildC obj = new RecipeCategoryChildC();
			return obj;
		}
	}

	public class RecipeCategoryChildC implements Serializable {

		/**
		 * Creates a sibling entry tied to the same enclosing RecipeCategory, since an inner class
		 * cannot be built without an outer instance.
		 */
		public RecipeCategoryChildC newInstance() {
			return new RecipeCategoryChildC();
		}
		public RecipeCategoryChildC() {
		}

		public String id;
		public String idx;
		public String cover;
		public String category;
		public String name;
		public String pinyin;
		public String ename;
		public String type;

		public int titleIndex;//分类起始坐标
		public boolean isShowMore;//是否有展开更多
		public boolean isCloseMore;//是否有关闭更多
		/**
		 * Replaces null in category, id, cover, name, pinyin, ename and type with ""; idx is left
		 * as it is, and the method returns this for chaining.
		 */
		public RecipeCategoryChildC fix(){
			if(this.category == null){
				this.category = "";
			}
			if(this.id == null){
				this.id = "";
			}
			if(this.cover == null){
				this.cover = "";
			}
			if(this.name == null){
				this.name = "";
			}
			if(this.pinyin == null){
				this.pinyin = "";
			}
			if(this.ename == null){
				this.ename = "";
			}
			if(this.type == null){
				this.type = "";
			}
			return this;
		}
	}

}
