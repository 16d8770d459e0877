/*
 * Holds a task's detail and the user's progress on it, and maps logstate to a button label and
 * drawable. fix() must run before getLogStateName() or getLogStateBackgroud(), because both call
 * logstate.equals and fix() is what turns a null logstate into "". Any state other than "1", "2"
 * or "5" falls to the claim-reward label with btn_login.
 */
package com.solvalor.bean;

import com.jallafen.tianxiameishi.android.R;

import java.io.Serializable;

public class DutyDetailBean implements Serializable {
    public String uid;
    public String username;
    public String subject;
    public String taskid;
    public String note;
    public String endtime;
    public String gold;
    public String pic;
    public String pic180;
    public String imagetitle;
    public String type;
    public String starttime;
    public String state;
    public String logstate;
    public String credit;
    public String weight;
    public String auditingcode;
    public String auditing;
    public String ismessage;
    public String dateline;
    public String luckdraw;
    public String texttitle;
    /** The task description (HTML). */
    public String content;


    /**
     * Only these five fields are defaulted; content, pic and the time fields may stay null.
     */
    public void fix() {
        if (subject == null) subject = "";
        if (note == null) note = "";
        if (logstate == null) logstate = "";
        if (auditing == null) auditing = "";
        if (ismessage == null) ismessage = "";
    }

    /**
     * Example: a logstate of "" after fix() matches no branch and returns the last, claim-reward
     * label.
     */
    public String getLogStateName() {
        if (logstate.equals("1")) {
            return "已忽略";
        } else if (logstate.equals("2")) {
            return "待审核";
        } else if (logstate.equals("5")) {
            return "已完成";
        } else {
            return "我已完成，领取奖励";
        }
    }

    /**
     * Keeps the same order as getLogStateName(): "2" and "5" use btn_login_999, while "1" and
     * every other value use btn_login.
     */
    public int getLogStateBackgroud() {
        if (logstate.equals("1")) {
            return R.drawable.btn_login;
        } else if (logstate.equals("2")) {
            return R.drawable.btn_login_999;
        } else if (logstate.equals("5")) {
            return R.drawable.btn_login_999;
        } else {
            return R.drawable.btn_login;
        }
    }

}
