/*
 * Leaf entry of the material tree; fix turns null strings into empty ones so display code can read
 * them without null checks, and returns this for chaining.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class MainRecipeMaterialModleGrandson implements Serializable {

	/** 分类 **/
	public String category = null;
	/** id **/
	public String id = null;
	/** 封面 **/
	public String cover = null;
	/** 名称 **/
	public String name = null;
	/** 拼音 **/
	public String pinyin = null;
	/** 英文 **/
	public String ename = null;
	/** 标签：0=无标签、1=热门、2=分隔符、3=更多、4=最后一个 **/
	public String type = null;
	/** 点击跳转的指定网页地址 **/
	public String url = null;

	/**
	 * titleIndex and the two flags are plain state that fix never touches; the flags start false.
	 */
	public int titleIndex;

	public boolean isShowMore = false;
	public boolean isCloseMore = false;

	/**
	 * url is the one string field that fix leaves null.
	 */
	public MainRecipeMaterialModleGrandson fix() {
		if (null == category) {
			this.category = "";
		}
		if (null == this.id) {
			this.id = "";
		}
		if (null == this.cover) {
			this.cover = "";
		}
		if (null == this.name) {
			this.name = "";
		}
		if (null == this.pinyin) {
			this.pinyin = "";
		}
		if (null == this.ename) {
			this.ename = "";
		}
		if (null == this.type) {
			this.type = "";
		}
		return this;
	}

	public MainRecipeMaterialModleGrandson newInstance() {
		return new MainRecipeMaterialModleGrandson();
	}

}
