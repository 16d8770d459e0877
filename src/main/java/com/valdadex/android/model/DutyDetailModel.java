/*
 * Serializable data holder for a task's detail, whose logstate selects both a button background
 * and a status label. fix() replaces nulls in selected text fields with empty strings and must run
 * before the logstate getters, which call equals on logstate.
 */
package com.valdadex.android.model;

import com.jallafen.tianxiameishi.android.R;

import java.io.Serializable;

public class DutyDetailModel implements Serializable {

	public String uid;
	public String username;
	public String taskid;
	public String type;
	public String state;
	public String subject;
	public String note;
	public long starttime;
	public long endtime;
	public String gold;
	public String credit;
	public String luckdraw;
	public String weight;
	public String logstate;
	public String dateline;
	public String imagetitle;
	public String texttitle;
	public String content;
	public String pic;
	public String pic180;
	public String auditing;
	public String auditingcode;
	public String ismessage;
	
	
	/**
	 * Only subject, note, logstate, auditing and ismessage are normalized; every other field may
	 * still be null.
	 */
	public void fix() {
		subject = subject == null ? "" : subject;
		note = note == null ? "" : note;
		logstate = logstate == null ? "" : logstate;
        auditing = auditing == null ? "" : auditing;
		ismessage = ismessage == null ? "" : ismessage;
	}


    /**
     * logstate "2" or "5" selects btn_login_999; "1" and any other value give bg_login_btn.
     */
    public int getLogStateBackgroud() {
        if(logstate.equals("1")) {
            return R.drawable.bg_login_btn;
        }else if(logstate.equals("2")) {
            return R.drawable.btn_login_999;
        }else if(logstate.equals("5")) {
            return R.drawable.btn_login_999;
        }
        return R.drawable.bg_login_btn;
    }


    /**
     * "1", "2" and "5" each have their own label; any other value, including the empty string
     * fix() leaves in place of null, gets the default label.
     */
    public String getLogStateName() {
        if(logstate.equals("1")) {
            return "恢复本任务";
        }else if(logstate.equals("2")) {
            return "待审核";
        }else if(logstate.equals("5")) {
            return "已完成";
        }
        return "我已完成，领取奖励";
    }
}
