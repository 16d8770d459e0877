/*
 * Holds one list entry with a favourite state and count. addFavNum adjusts collnum, getFavCount
 * and isFav turn the raw fields into display values, and toJosn serialises the whole object with
 * fastjson.
 */
package com.valdadex.android.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuListModel implements Serializable
{
    public boolean _isNotify = false;

    public String dateline;
    public String isFav;
    public String username;
    public String avatar;
    public String subject;
    public String stitle;
    public String recipecollcount;
    public ArrayList<String> photolist;
    public int collnum;
    public String mcover;
    public String spec;
    public String id;
    public String pic;
    public String mscover;
    public String cover;
    public String lasttime;

    public void addFavNum(int i)
    {
        this.collnum += i;
        if (this.collnum < 0) this.collnum = 0;
        // Keeps a positive step visible: collnum -1 plus 1 gives 0, which becomes 1. Negative
        // totals were already clamped to 0 by the line above.
        if (this.collnum <= 0 && i > 0) this.collnum = 1;
    }

    public String getFavCount()
    {
        // Zero or negative counts show as an empty string rather than "0".
        return collnum <= 0 ? "" : String.valueOf(collnum);
    }

    public boolean isFav()
    {
        // Only the exact string "1" counts as favourited; null or any other value gives false.
        return isFav != null && isFav.equals("1");
    }

    public String viewnum;
    public String lastactivity;
    public String uid;
    public String innum;
    public String shareurl;

    public String toJosn()
    {
        return JSON.toJSONString(this);
    }

    public String replynum;
    public String message;
    public String state;
    public String descr;
    public String custom;
    public String type;
    public String top;
    public String activity;

}
