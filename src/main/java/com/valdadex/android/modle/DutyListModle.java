/*
 * Serializable task list entry in which taskid 0 marks a daily task. Rewards are ints here, unlike
 * the string fields in DutyDetailModle.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class DutyListModle implements Serializable {

    public String taskid; //除0外为个人任务，0日常任务
    public String subject; //任务标题
    public String type;//任务类型,仅taskid为0时启用
    public String note;//任务描述
    public String state; //任务状态,是否已被领取
    public int credit; //信用分
    public int gold; //金币
    public int luckdraw; // 摇奖次数
    public long dateline;//任务时间，仅type不为空时启用
    public String weight;//任务权重(10:精品任务)，仅type不为空时启用
    public String pic;
    public long starttime;
    public long endtime;

}
