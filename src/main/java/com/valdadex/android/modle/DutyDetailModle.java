/*
 * Serializable detail of a task a user has taken, with status codes kept as strings. fix replaces
 * null subject, note, logstate, auditing and ismessage with empty strings. getLogStateBackgroud
 * and getLogStateName call logstate.equals, so logstate must be non-null first, for example by
 * calling fix. Those two getters map the same logstate codes to a drawable resource and a button
 * label.
 */
package com.valdadex.android.modle;

import com.jallafen.tianxiameishi.android.R;

import java.io.Serializable;

public class DutyDetailModle implements Serializable {

    public String uid;//用户id
    public String username;//用户名
    public String texttitle;
    public String taskid; //任务ID
    public String type;//任务类型
    public String imagetitle;
    public String subject; //任务标题
    public String state; //任务状态
    public String weight;//优先级 0: 系统任务 1: 用户任务
    public String logstate;//任务状态 1继续任务 2审核中 5已完成
    public String auditing;//任务状态 0待审核 1成功 2失败
    public String auditingcode;//审核码
    public String ismessage;//是否有新消息 0无新消息 1有新消息
    public String note;//任务描述
    public String credit; //信用分
    public String gold; //金币
    public String luckdraw; // 摇奖次数
    public String content; //任务备注
    public String dateline;//领取时间
    public String pic;
    public String pic180;

    public long starttime; // 活动开始日期
    public long endtime; // 活动结束日期


    /**
     * This touches only these five fields; others such as content or pic can stay null.
     */
    public void fix(){
        if(subject == null){
            subject = "";
        }
        if(note == null){
            note = "";
        }
        if(logstate == null){
            logstate = "";
        }
        if(auditing == null){
            auditing = "";
        }
        if(ismessage == null){
            ismessage = "";
        }
    }

    /**
     * Codes 2 and 5 share btn_login_999; code 1, an empty string and any other code use
     * bg_login_btn.
     */
    public int getLogStateBackgroud(){
        // 1继续任务 2审核中 5已完成
        if(logstate.equals("1")){
            return R.drawable.bg_login_btn;
        }else if(logstate.equals("2")){
            return R.drawable.btn_login_999;
        }else if(logstate.equals("5")){
            return R.drawable.btn_login_999;
        }
        return R.drawable.bg_login_btn;
    }

    /**
     * An empty or unknown logstate falls through to the final label; e.g. a null logstate turned
     * into "" by fix gives 我已完成，领取奖励.
     */
    public String getLogStateName(){
        if(logstate.equals("1")){
            return "恢复本任务";
        }else if(logstate.equals("2")){
            return "待审核";
        }else if(logstate.equals("5")){
            return "已完成";
        }
        return "我已完成，领取奖励";
    }

}
