/*
 * A serializable page holder with two untyped object lists and one list of user entries with
 * avatar, follow flag and weight; all lists start null.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeFragAllData implements Serializable {

	public ArrayList<Object> recipeAdArray;
	public ArrayList<Object> recipeEnterArray;
	public ArrayList<RenQiBean> renQiArray;
	
	public class RenQiBean implements Serializable {
		public String avatar;
		public boolean isFocus;
		public String memberWeight;
		public String uid;
		public String username;
	}
}
