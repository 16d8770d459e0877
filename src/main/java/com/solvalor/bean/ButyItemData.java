/*
 * Holds one task record as the API returns it: timing, reward (credit, gold, luckdraw) and state
 * fields, all kept as strings without normalization.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 任务详情
 */
public class ButyItemData implements Serializable {

    public String credit;
    public String dateline;
    public String subject;
    public String taskid;
    public String type;
    public String note;
    public String weight;
    public String endtime;
    public String starttime;
    public String gold;
    public String state;
    public String luckdraw;
    public String pic;

}
