/*
 * Serializable holder of a tag's id, title, picture, description, urls, pinyin and share title.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class RecipeTagModle implements Serializable{

	public String id;
	public String title;
	public String pic;
	public String desc;
	public String url;
	public String pinyin;
	public String shareTitle;
	public String shareurl;
}
