/*
 * Serializable data holder for one entry in an activity list.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class ActivityListModel implements Serializable {

	public String id;
	public String level;
	public String classid;
	public String childnum;
	public String wappic;
	public String subject;
	public String appurl;
	public long starttime;
	public long endtime;
	public String state;

	/**
	 * Never returns null: a missing state becomes an empty string.
	 */
	public String getState() {
		return state == null ? "" : state;
	}
}
