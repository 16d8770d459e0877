/*
 * Holds one material entry with string fields and display flags; fix() replaces a null in each
 * string field except url with an empty string and returns the same object, so it can be chained
 * after parsing.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class MainRecipeMaterialModelGrandson implements Serializable
{
    public String category;
    public String id;
    public String cover;
    public String name;
    public String pinyin;
    public String ename;
    public String type;

    public String url;

    public boolean isShowMore;
    public boolean isCloseMore;

    public int titleIndex;

    public MainRecipeMaterialModelGrandson fix()
    {
        if (category == null) category = "";
        if (id == null) id = "";
        if (cover == null) cover = "";
        if (name == null) name = "";
        if (pinyin == null) pinyin = "";
        if (ename == null) ename = "";
        if (type == null) type = "";
        return this;
    }

    /**
     * Returns a fresh, empty instance; none of this object's field values are carried over.
     */
    public MainRecipeMaterialModelGrandson newInstance()
    {
        return new MainRecipeMaterialModelGrandson();
    }
}
