/*
 * Serializable category tag entry, with a title index and two flags for a show-more control
 * alongside the tag fields.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class MainRecipeClassfyChild implements Serializable {

	public int titleIndex;

	public String id;
	public String tagname;
	public String pinyin;
	public String type;
	public String pic;
	public String url;
	public String parent_tagid;
	public String parent_tagname;

	public boolean isShowMore;//是否展示更多按钮
	public boolean isCloseMore;

	/**
	 * Replaces nulls in id, tagname, pinyin, type, pic and url with empty strings and returns this
	 * for chaining; the parent_ fields are left as they are.
	 */
	public MainRecipeClassfyChild fix() {
		id = id == null ? "" : id;
		tagname = tagname == null ? "" : tagname;
		pinyin = pinyin == null ? "" : pinyin;
		type = type == null ? "" : type;
		pic = pic == null ? "" : pic;
		url = url == null ? "" : url;
		return this;
	}

	/**
	 * Ignores this instance's fields and returns a new, empty object.
	 */
	public MainRecipeClassfyChild newInstance() {
		return new MainRecipeClassfyChild();
	}

}
