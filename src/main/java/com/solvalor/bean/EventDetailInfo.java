/*
 * Holds an event's detail: images, links, counts and hierarchy ids as strings, and four long time
 * fields (begin, end, starttime, endtime). It sets no defaults and has no methods.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 活动Activity 详情
 */
public class EventDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long begin;
    public String cover;
    public String pic;
    public String id;
    public String type;
    public String usercount; // 参与人数
    public String childnum;
    public String url; // 活动地址
    public String descr; // 活动详情描述
    public String message;
    public String level;
    public String classtype;
    public String prince;
    public String parentid; // 父级id
    public String classid;
    public String wappic; // 活动图片
    public String drawurl; // 抽奖的url
    public String ischild; // 是否是子项
    public String subject;
    public long end;
    public long starttime;
    public long endtime;
}
