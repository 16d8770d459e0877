/*
 * Holds an event node that can hold child events of the same type, forming a tree through child.
 * showchild starts false and is the only field with a default; getTitle() picks the display title.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class EventInfo implements Serializable {

    public boolean showchild = false;
    public String id;

    public String child_id;
    public String subject;
    public String subtitle;
    public String classid;  // 分类id
    public String childnum;  // 活动子项数
    public String starttime;  // 开始时间
    public String endtime;  // 结束时间
    public String parentid; // 父级id
    public String wappic;  // 活动图片
    public String level;

    public ArrayList<EventInfo> child;

    /** 优先使用副标题，其次是标题 */
    public String getTitle() {
        // Example: subtitle "" and subject "Spring" give "Spring"; if both are empty the result is
        // "", never null.
        if (!StringUtils.isEmpty(subtitle)) return subtitle;
        else if (!StringUtils.isEmpty(subject)) return subject;
        else return "";
    }
}
