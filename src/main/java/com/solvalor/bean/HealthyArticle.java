/*
 * Holds an article list entry whose capitalized fields match its keys, and can also carry a native
 * ad data reference from the com.qq.e ad library.
 */
package com.solvalor.bean;

import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.Serializable;

public class HealthyArticle implements Serializable {

    public String ArticleID;
    public String Datetime;
    public String ArticlePic;
    public String Title;

    public NativeADDataRef tencentAd_data;
}
