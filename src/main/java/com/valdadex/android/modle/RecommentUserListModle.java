/*
 * Serializable holder for a user entry: profile fields, counts kept as strings, and a list of
 * recipe items that each carry ids and two picture fields.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.List;

public class RecommentUserListModle implements Serializable{
	
	public String uid;
	public String username;
	public String avatar;
	public String fancount;
	public String paicount;
	public String recipecount;
	public String countstr;

	public boolean _isNotify=false;
	
	public List<RecommentUserListModleRecipeItem> recipelist;
	public class RecommentUserListModleRecipeItem implements Serializable{
		
		public String id;
		public String uid;
		public String mpic;
		public String tvpic;
	}
}
