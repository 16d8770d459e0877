/*
 * Public-field holder for one activity's detail: text and picture fields, participant count, error
 * code and text, paging counts, and an entry list that starts empty rather than null.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.util.ArrayList;

public class ActivitiesDetailInfo {
	public String pic1;
	public int canyurennum;
	public String lasttime;
	public String starttime;	
	public String prizewap;
	public int state;
	public String adwap;
	public String pic;
	public String title;
	public String content;
	public int error_code;
	public String error_descr;
	public int total;
	public int count;
	public ArrayList<HomePaiItemInfo> list = new ArrayList<HomePaiItemInfo>();
}
