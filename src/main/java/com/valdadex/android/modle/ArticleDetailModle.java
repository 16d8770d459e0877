/*
 * Serializable detail record for an encyclopedia article. Every field, including the date and
 * collection count, is held as a plain string.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * 百科详情
 */
public class ArticleDetailModle implements Serializable {
    public String ArticleID;
    public String ClassID;
    public String Title;
    public String Datetime;
    public String ArticlePic;
    public String Content;
    public String channelID;
    public String collnum;
    public String shareurl;
    public String classname; // 百科

}
