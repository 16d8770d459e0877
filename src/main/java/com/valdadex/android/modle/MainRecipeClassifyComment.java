/*
 * Holds the title, picture and link strings for one classify entry.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class MainRecipeClassifyComment implements Serializable {

	/** 描述 **/
	public String title = null;
	/** 图片地址 **/
	public String pic = null;
	/** 链接地址 **/
	public String url = null;

	/**
	 * Defaults only title and pic; url is covered by getUrl.
	 */
	public void fix() {
		if (null == this.title) this.title = "";
		if (null == this.pic) this.pic = "";
	}

	/**
	 * Returns "" for a null url without writing it back.
	 */
	public String getUrl() {
		return null == this.url ? "" : this.url;
	}

}
