/*
 * Holds one list entry with a favourite count. addFavNum keeps collnum non-negative and at least 1
 * after a positive step, getFavCount hides counts of zero or less, and toJosn serialises the
 * object with fastjson.
 */
package com.valdadex.android.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class MofangListModel implements Serializable
{
    public boolean _isNotify = false;
    public int collnum;
    public String mfid;
    public String fcover;
    public String title;
    public String summary;
    public String subject;

    public void addFavNum(int i)
    {
        this.collnum += i;
        if (this.collnum < 0) this.collnum = 0;
        if (this.collnum <= 0 && i > 0) this.collnum = 1;
    }

    public String getFavCount()
    {
        return collnum <= 0 ? "" : String.valueOf(collnum);
    }

    public String toJosn()
    {
        return JSON.toJSONString(this);
    }

    public String bannertype;
    public String inappurl;
    public String bannerpic;
}
