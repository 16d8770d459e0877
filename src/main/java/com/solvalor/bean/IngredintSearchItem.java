/*
 * Holds one ingredient search result: names, image string, summary, view count and pinyin, all
 * strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

/** 配料搜索列表中每个Item的数据 */
public class IngredintSearchItem implements Serializable {

    public String id;
    public String name;
    public String dateline;
    public String ename;
    public String imgs;
    public String summary;
    public String viewnum;
    public String pinyin;
}
