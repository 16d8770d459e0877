/*
 * Serializable data holder for one article in a list: title, id, picture and date.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class ArticleListModel implements Serializable{
	public String Title;
	public String ArticleID;
	public String ArticlePic;
	public String Datetime;
}
