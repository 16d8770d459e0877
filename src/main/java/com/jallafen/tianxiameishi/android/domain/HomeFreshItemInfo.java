/*
 * Public-field data holder for one feed item, with every value kept as text.
 */
package com.jallafen.tianxiameishi.android.domain;

public class HomeFreshItemInfo {
	public String type;
	public String rid;
	public String dateline;
	public String create;
	public String authorid;
	public String avatar;
	public String author;
	public String note;
	public String note1;
}
