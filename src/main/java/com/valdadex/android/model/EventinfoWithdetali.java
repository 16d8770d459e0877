/*
 * Serializable data holder for an event, whose parent getters fall back to the event's own id and
 * subject when no parent is set.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class EventinfoWithdetali implements Serializable{

	public String id;
	public String classid;
	public String subject;
	public String worktype;
	public String subtitle;
	public String note;
	public String descr;
	public String pic;
	public String appurl;
	public String endtime;
	public String wappic;
	public String isend;
	public String drawurl;
	public String isshowresult;
	public String headmapset;
	public String address;
	public String startime;
	public String parentid;
	public String parentsubject;
	public String end;
	public String begin;
    public String starttime;


	/**
	 * An event with an empty or null parentid returns its own id here.
	 */
	public String getParentId() {
		return StringUtil.isEmpty(parentid) ? id : parentid;
	}

	public String getParentsubject() {
		return StringUtil.isEmpty(parentsubject) ? subject : parentsubject;
	}

	/**
	 * True only for the exact string "1"; null gives false.
	 */
	public boolean isend() {
		return isend != null && isend.equals("1");
	}

}
