/*
 * Holds one recommended user, with id, name, avatar and counts all kept as strings. recipelist
 * holds nested items, each carrying a recipe id, an author id and two image fields. countstr is
 * read as given; nothing here sums recipecount and paicount into it.
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.List;

/** 推荐的用户与其作品 */
public class RecommentUserListModel implements Serializable {
	/** 用户id */
	public String						uid;
	/** 用户名字 */
	public String						username;
	/** 用户头像 */
	public String						avatar;
	/** 用户被关注的人数 */
	public String						fancount;
	/** 用户的稿子量 */
	public String						recipecount;
	/** 用户的晒厨房量 */
	public String						paicount;
	/** 用户的作品数，菜谱+拍厨房==recipecount+paicount */
	public String						countstr;
	/** 推荐的菜谱 */
	public List<RecommentUserListModelRecipeItem>	recipelist;
	
	
	public boolean _isNotify = false;
	
	public class RecommentUserListModelRecipeItem implements Serializable {
		public String	id;															 // 所属菜谱id
		public String	uid;															 // 作者id
		public String	tvpic;															 // 封面绝对地址
		public String	mpic;														 // 子类型模板，中型图片
		
	}
}
