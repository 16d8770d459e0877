/*
 * Serializable data holder for one article's detail fields, including title, content, picture,
 * class and share link.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class ArticleDetailModel implements Serializable{

	public String Title;
	public String ArticleID;
	public String Content;
	public String ArticlePic;
	public String Datetime;
	public String ClassID;
	public String classname;
    public String collnum;
	public String channelID;
	public String shareurl;
}
