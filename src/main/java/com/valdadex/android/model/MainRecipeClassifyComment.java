/*
 * Serializable entry holding a title, a picture and a url.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class MainRecipeClassifyComment implements Serializable{

	public String title;
	public String pic;
	public String url;

	/**
	 * Normalizes only title and pic; url is guarded by getUrl instead.
	 */
	public void fix() {
		title = title == null ? "" : title;
		pic = pic == null ? "" : pic;
	}
	
	
	public String getUrl() {
		return url == null ? "" : url;
	}
}
