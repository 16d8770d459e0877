/*
 * Holds banner and summary fields for one item. getBannertype turns a null type into an empty
 * string in place, and getMsg prefers quote over summary.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class MofangInfoModel implements Serializable
{
    public String tvpic;
    public String bannerpic;
    public String shareurl;
    public String mfid;
    public String subject;
    public String quote;
    public String summary;
    public String fcover;
    public String collnum;
    public String bannertype;

    public String getBannertype()
    {
        if (bannertype == null) bannertype = "";
        return bannertype;
    }

    public String getMsg()
    {
        // Falls back to summary when StringUtil.isEmpty reports quote as empty; summary itself is
        // returned unchecked.
        return StringUtil.isEmpty(quote) ? summary : quote;
    }
}
