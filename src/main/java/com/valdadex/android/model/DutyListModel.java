/*
 * Serializable data holder for one task in a list, with times as longs and reward amounts as ints.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class DutyListModel implements Serializable {

	public String taskid;
	public String type;
	public String state;
	public String subject;
	public String pic;
	public String note;
	public long dateline;
	public long starttime;
	public long endtime;
	public int gold;
	public int credit;
	public int luckdraw;
	public String weight;


}
