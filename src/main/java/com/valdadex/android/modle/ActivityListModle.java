/*
 * Serializable list item for an activity, holding server fields as strings and start and end times
 * as longs.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class ActivityListModle implements Serializable {

    public String id;
    public String classid;
    public String subject;
    public String wappic;
    public String appurl;
    public String childnum; // 子类数量
    public String level;
    public String state; //活动状态
    public long starttime;
    public long endtime;

    /**
     * Returns an empty string instead of null, so callers can compare the state without a null
     * check.
     */
    public String getState(){
        return state == null ? "" : state;
    }
}
