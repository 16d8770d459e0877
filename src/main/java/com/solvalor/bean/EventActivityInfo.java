/*
 * Holds one event entry. Unlike EventInfo, it stores starttime and endtime as long fields; the
 * remaining fields are strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class EventActivityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String state;
    public long starttime;  // 开始时间
    public long endtime;  // 结束时间
    public String level;
    public String parentid; // 父级id
    public String classid;  // 分类id
    public String id; // 活动 id
    public String subject;
    public String childnum;  // 活动子项数
    public String wappic;  // 活动图片
    public String appurl;
}
