/*
 * Holds the three content lists of a detail: articles, recipe and menu entries, and blog entries.
 * Only the recipe entries have a fix() step.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MofangDetailList implements Serializable {
	public ArrayList<MofangArticleList> article;// 文章
	public ArrayList<MofangRecipeList> recipe;// 菜谱菜单
	public ArrayList<BlogItemData> blog;// 日志列表

	public class MofangArticleList implements Serializable {// 文章项
		public String articleid;
		public String type;
		public String fcover;// 第一张封面
		public String mfid;
		public String weight;
		public String subject;
		public String dateline;
		public String title;
		public String state;
		public String keywords;
		public String description;
		public String message;
	}

	public class MofangRecipeList implements Serializable {// 菜谱菜单项
		public String id;
		public String title;
		public String byname;
		public String username;
		public String islike;
		public String isfav;
		public String viewnum;
		public String collnum;
		public String fcover;
		public String subject;
		public String note;
		public String uid;
		public String remark;
		public String pic;
		public String avatar;
		public String avatar_small;

		public void fix() {
			// Unlike the other fallbacks here, a non-empty byname always overwrites title, even
			// when title already has a value.
			if (!StringUtils.isEmpty(byname))
				title = byname;
			// Empty isfav and islike default to "0".
			if (StringUtils.isEmpty(isfav))
				isfav = "0";
			if (StringUtils.isEmpty(islike))
				islike = "0";
		}
	}

}
