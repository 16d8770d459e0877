/*
 * Holds a detail with three sections (articles, blogs and recipes), each with a title, state,
 * count and state count. fix() ensures all three sections exist. It also fills empty like and
 * favourite flags, counts, section titles, the quote and summary pair, and the link title with
 * defaults.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class MofangDetails implements Serializable {
	public String mfid;
	public String title;
	public String summary;
	public String description;
	public String kid;
	public String subject;
	public String state;
	public String dateline;
	public String bannerpic;
	public String collnum;
	public String isfav;
	public String likenum;
	public String islike;
	public String wapurl;
	public String pcurl;
	public String domain;
	public String quote;
	public String fcover;
	public String keywords;
	public String blog_t;
	public String recipe_t;
	public String aid;
	public String adtitle;
	public String adurl;
	public String thumb_c180;// 日志大缩略图
	public MfDataArticle article;// 文章部分数据
	public MfDataBlog blog;// 日志部分数据
	public MfDataRecipe recipe;// 菜谱部分数据

	public void fix() {
		if (StringUtils.isEmpty(islike))
			islike = "0";
		if (StringUtils.isEmpty(isfav))
			isfav = "0";
		// The sections are created before their num, state_num and title fields are checked below.
		// Reversing that order would throw NullPointerException whenever a section is missing.
		if (article == null) {
			article = new MfDataArticle();
		}
		if (blog == null) {
			blog = new MfDataBlog();
		}
		if (recipe == null) {
			recipe = new MfDataRecipe();
		}
		if (StringUtils.isEmpty(article.num))
			article.num = "0";
		if (StringUtils.isEmpty(blog.num))
			blog.num = "0";
		if (StringUtils.isEmpty(recipe.num))
			recipe.num = "0";
		if (StringUtils.isEmpty(recipe.state_num))
			recipe.state_num = "0";
		if (StringUtils.isEmpty(article.state_num))
			article.state_num = "0";
		if (StringUtils.isEmpty(blog.state_num))
			blog.state_num = "0";
		// The default section titles read as recommended recipes, recommended blogs and
		// recommended reading.
		if (StringUtils.isEmpty(recipe.title))
			recipe.title = "推荐菜谱";
		if (StringUtils.isEmpty(blog.title))
			blog.title = "推荐日志";
		if (StringUtils.isEmpty(article.title))
			article.title = "推荐阅读";
		// quote and summary fill each other; when both are empty, both stay empty.
		if (StringUtils.isEmpty(quote))
			quote = summary;
		if (StringUtils.isEmpty(summary))
			summary = quote;
		// An empty adtitle defaults to a direct-link label.
		if (StringUtils.isEmpty(adtitle)) {
			adtitle = "直达链接";
		}
	}

	public class MfDataRecipe implements Serializable {// 菜谱部分数据
		public String title;
		public String state;
		public String num;
		public String state_num;
	}

	public class MfDataBlog implements Serializable {// 日志部分数据
		public String title;
		public String state;
		public String num;
		public String state_num;
	}

	public class MfDataArticle implements Serializable {// 文章部分数据
		public String title;
		public String state;
		public String num;
		public String state_num;
	}

}
