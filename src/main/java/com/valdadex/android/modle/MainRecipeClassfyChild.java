/*
 * Models one child category entry; fix replaces null strings with empty ones and returns this, so
 * it can be chained straight after parsing.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class MainRecipeClassfyChild implements Serializable {

	/** 类别编号 **/
	public String id = null;
	/** 类别名称 **/
	public String tagname = null;
	/** 类别名称拼音 **/
	public String pinyin = null;
	/** 类别类型 **/
	public String type = null;
	/** 父类别编号 **/
	public String parent_tagid = null;
	/** 父类别名称 **/
	public String parent_tagname = null;
	/** 分类图片 **/
	public String pic = null;
	/** 点击跳转的指定网页地址 **/
	public String url = null;

	public int titleIndex;

	public boolean isShowMore = false;
	public boolean isCloseMore = false;

	/**
	 * Only six fields are defaulted; parent_tagid and parent_tagname stay null if they were never
	 * set.
	 */
	public MainRecipeClassfyChild fix() {
		if (null == id) this.id = "";
		if (null == tagname) this.tagname = "";
		if (null == pinyin) this.pinyin = "";
		if (null == type) this.type = "";
		if (null == pic) this.pic = "";
		if (null == url) this.url = "";
		return this;
	}

	/**
	 * Returns a new blank object; nothing is copied from the receiver, and the receiver is not
	 * changed.
	 */
	public MainRecipeClassfyChild newInstance() {
		return new MainRecipeClassfyChild();
	}

}
