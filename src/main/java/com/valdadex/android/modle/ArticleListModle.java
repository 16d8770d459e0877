/*
 * Serializable article list entry holding ID, title, picture and date, all as strings.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class ArticleListModle implements Serializable {

    public String ArticleID;
    public String Title;
    public String ArticlePic;
    public String Datetime;
}
