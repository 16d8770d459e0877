/*
 * Serializable data holder for an activity's detail, with its child entries in eventchindinfo and
 * a string flag read as a boolean by isshowresult().
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.List;

public class ActivityDetailModel implements Serializable {

	public String id;
	public String classid;
	public String address;
    public String pic;
	public long starttime;
	public long endtime;
	public long end;
	public String wappic;
	public String subject;
	public String descr;
	public String drawurl;
	public String joinnum;
	public String isshowresult;
	public String subtitle;
	public String shareurl;
	public List<ActivityDetailChildModel> eventchindinfo;

	/**
	 * A non-static inner class, so each instance is tied to an enclosing ActivityDetailModel.
	 */
	public class ActivityDetailChildModel implements Serializable {
		public String id;
		public String subject;
		public String worktype;
		public String subtitle;

	}

	/**
	 * True only when the flag is exactly "1"; null or any other value gives false.
	 */
	public boolean isshowresult() {
		return isshowresult != null && isshowresult.equals("1");
	}

}
