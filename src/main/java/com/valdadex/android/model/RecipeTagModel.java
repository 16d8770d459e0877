/*
 * Holds one recipe tag's strings, including share fields and pinyin, with no behaviour of its own.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class RecipeTagModel implements Serializable {
	public String id;
	public String title;
	public String desc;
	public String pic;
	public String innum;
	public String url;
	
	public String shareTitle;
	public String shareurl;
	public String pinyin;


}
