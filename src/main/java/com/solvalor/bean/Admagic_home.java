/*
 * Carries one advertisement record with its display, link and scheduling fields as strings.
 * hasVideo() converts the private r4 value with StringUtils.toInt, passing 0 as the fallback, and
 * reports a video only for a positive number.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Admagic_home implements Serializable {

    public String adid;
    public String befrom;
    public String collecttype;
    public String cover;
    public String dateline;
    public String desc;
    public String description;
    public String domain;
    public String openin;
    public String pic;
    public String pic640;
    public ArrayList<String> picset;
    public String remark;
    public String sendtime;
    public String shownum;
    public String state;
    public String subid;
    public String subject;
    public String templetid;
    public String type;
    public String uid;
    public String url;
    public String username;
    public String wapurl;
    public String weight;
    // field name matches the JSON key; a value above 0 means the ad has a video
    private String r4;

    /**
     * Boxed Long, so it can be null when no time is set.
     */
    public Long tencentAdAddTime;

    /**
     * Example: r4 "2" gives true, while r4 "0" gives false.
     */
    public boolean hasVideo() {
        return StringUtils.toInt(r4, 0) > 0;
    }
}
