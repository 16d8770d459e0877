/*
 * Holds one saved draft with text, pictures, location, a linked recipe, quoted content and an
 * attached link, kept as a Serializable record. Five fields, id through pics, are public and also
 * have accessors; the rest are private and reachable only through getters and setters. No
 * serialVersionUID is declared, so the serialized form follows the class shape and adding,
 * removing or retyping a field stops older serialized copies from being read back. Nothing in the
 * class checks or links its values; each setter stores exactly what it is given.
 */
package com.valdadex.android.db;

import java.io.Serializable;

public class PaiDraftDB implements Serializable {
    /**
     * Boxed Long, so it can be null, while dateline is a primitive that can never be null.
     */
    public Long id;
    public String uid;
    public String title;
    public String content;
    public String pics;
    /**
     * From here on the fields are private, so code that reads id through pics directly must use
     * accessors for these.
     */
    private String province;
    private String city;
    private String county;
    private String seat;
    /**
     * recipeid and recipeName are stored independently; setting one never updates the other.
     */
    private String recipeid;
    private String recipeName;
    private String classid;
    /**
     * The five quote fields are separate strings; setting quoteid leaves quotetitle, quotedesc,
     * quotepic and quotetype as they were.
     */
    private String quotetype;
    private String quoteid;
    private String quotetitle;
    private String quotedesc;
    private String quotepic;
    /**
     * The four url fields are likewise independent of one another.
     */
    private String url;
    private String urltitle;
    private String urlpic;
    private String urldesc;
    /**
     * Primitive long, so a draft built with the no-arg constructor reports 0 here.
     */
    private long dateline;

    /**
     * Takes all 22 fields in declaration order, dateline last; with long runs of String
     * parameters, two swapped arguments compile without complaint.
     */
    public PaiDraftDB(Long id, String uid, String title, String content,
            String pics, String province, String city, String county, String seat,
            String recipeid, String recipeName, String classid, String quotetype,
            String quoteid, String quotetitle, String quotedesc, String quotepic,
            String url, String urltitle, String urlpic, String urldesc,
            long dateline) {
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.content = content;
        this.pics = pics;
        this.province = province;
        this.city = city;
        this.county = county;
        this.seat = seat;
        this.recipeid = recipeid;
        this.recipeName = recipeName;
        this.classid = classid;
        this.quotetype = quotetype;
        this.quoteid = quoteid;
        this.quotetitle = quotetitle;
        this.quotedesc = quotedesc;
        this.quotepic = quotepic;
        this.url = url;
        this.urltitle = urltitle;
        this.urlpic = urlpic;
        this.urldesc = urldesc;
        this.dateline = dateline;
    }

    /**
     * Leaves every String and id null and dateline at 0.
     */
    public PaiDraftDB() {
    }

    public String getCity() {
        return city;
    }

    public String getClassid() {
        return classid;
    }

    public String getContent() {
        return content;
    }

    public String getCounty() {
        return county;
    }

    /**
     * Returns 0 when no value was ever set.
     */
    public long getDateline() {
        return dateline;
    }

    /**
     * May return null, as id is a boxed Long.
     */
    public Long getId() {
        return id;
    }

    public String getPics() {
        return pics;
    }

    public String getProvince() {
        return province;
    }

    public String getQuotedesc() {
        return quotedesc;
    }

    public String getQuoteid() {
        return quoteid;
    }

    public String getQuotepic() {
        return quotepic;
    }

    public String getQuotetitle() {
        return quotetitle;
    }

    public String getQuotetype() {
        return quotetype;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public String getSeat() {
        return seat;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getUrldesc() {
        return urldesc;
    }

    public String getUrlpic() {
        return urlpic;
    }

    public String getUrltitle() {
        return urltitle;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * Accepts any long, including 0 and negative values, without checking.
     */
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setQuotedesc(String quotedesc) {
        this.quotedesc = quotedesc;
    }

    public void setQuoteid(String quoteid) {
        this.quoteid = quoteid;
    }

    public void setQuotepic(String quotepic) {
        this.quotepic = quotepic;
    }

    public void setQuotetitle(String quotetitle) {
        this.quotetitle = quotetitle;
    }

    public void setQuotetype(String quotetype) {
        this.quotetype = quotetype;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrldesc(String urldesc) {
        this.urldesc = urldesc;
    }

    public void setUrlpic(String urlpic) {
        this.urlpic = urlpic;
    }

    public void setUrltitle(String urltitle) {
        this.urltitle = urltitle;
    }
}
