/*
 * Public-field data holder for one row in a list of activities.
 */
package com.jallafen.tianxiameishi.android.domain;

public class ActivitiesListItemInfo {
	public int type;
	public String title;
	public String pic;
	public String enddate;
	public int collectid;
	public String id;
	public String wapurl;
}
