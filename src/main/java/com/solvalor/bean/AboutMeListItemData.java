/*
 * Holds one entry of a user activity list: shared author fields plus one detail object per content
 * kind, with ctype naming the kind. fix() replaces each null top-level string with "". For the
 * kind named in ctype, it creates the matching detail object if absent and normalizes it through
 * that object's own fix(), so callers can read those fields without null checks. The detail
 * classes are inner (non-static) classes, so each detail instance belongs to an outer
 * AboutMeListItemData.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class AboutMeListItemData implements Serializable {

    public String id;
    public String dateline;
    public String uid;
    public String username;
    public String avatar;
    /**
     * Chooses which detail field fix() fills; only "pai", "recipe", "goods", "collect", "mofang"
     * and "article" have a branch, and any other value leaves every detail field as received.
     */
    public String ctype;
    public String commentnote;
    public AboutMeListItemData_pai paiinfo;
    public AboutMeListItemData_recipe recipeinfo;
    public AboutMeListItemData_goods goodsinfo;
    public AboutMeListItemData_collect collectinfo;
    public AboutMeListItemData_mofang mofanginfo;
    public AboutMeListItemData_article articleinfo;
    /**
     * The outer fix() has no branch for videoinfo, so it stays as parsed; its own fix() has to be
     * called separately.
     */
    public AboutMeListItemData_video videoinfo;

    /**
     * Normalizes in place and returns this, so it can be chained after parsing. ctype is defaulted
     * first because the equals calls below would throw on null; a null ctype becomes "" and
     * matches no branch. Example: ctype "recipe" with recipeinfo null yields a new recipeinfo
     * whose four fields are all "". The ifs are independent, but ctype holds one value, so at most
     * one branch runs.
     */
    public AboutMeListItemData fix() {
        if (ctype == null) ctype = "";
        if (uid == null) uid = "";
        if (username == null) username = "";
        if (avatar == null) avatar = "";
        if (dateline == null) dateline = "";
        if (commentnote == null) commentnote = "";
        if (ctype.equals("pai")) {
            if (paiinfo == null) paiinfo = new AboutMeListItemData_pai();
            paiinfo.fix();
        }
        if (ctype.equals("recipe")) {
            if (recipeinfo == null) recipeinfo = new AboutMeListItemData_recipe();
            recipeinfo.fix();
        }
        if (ctype.equals("goods")) {
            if (goodsinfo == null) goodsinfo = new AboutMeListItemData_goods();
            goodsinfo.fix();
        }
        if (ctype.equals("collect")) {
            if (collectinfo == null) collectinfo = new AboutMeListItemData_collect();
            collectinfo.fix();
        }
        if (ctype.equals("mofang")) {
            if (mofanginfo == null) mofanginfo = new AboutMeListItemData_mofang();
            mofanginfo.fix();
        }
        if (ctype.equals("article")) {
            if (articleinfo == null) articleinfo = new AboutMeListItemData_article();
            articleinfo.fix();
        }
        return this;
    }

    /**
     * Detail for ctype "pai"; fix() turns each of its four null fields into "".
     */
    public class AboutMeListItemData_pai implements Serializable {
        public String paiid;
        public String title;
        public String painame;
        public String cover;

        public void fix() {
            if (paiid == null) paiid = "";
            if (title == null) title = "";
            if (painame == null) painame = "";
            if (cover == null) cover = "";
        }
    }

    /**
     * fix() defaults only video_id, video_name, message and video_img; uid, username, vid, link,
     * ntype, pic80 and commentnote can remain null.
     */
    public class AboutMeListItemData_video implements Serializable {
        public String video_id;
        public String video_name;
        public String uid;
        public String username;
        public String vid;
        public String link;
        public String video_img;
        public String message;
        public String ntype;
        public String pic80;
        public String commentnote;

        public void fix() {
            if (video_id == null) video_id = "";
            if (video_name == null) video_name = "";
            if (message == null) message = "";
            if (video_img == null) video_img = "";
        }
    }

    /**
     * Detail for ctype "recipe"; after fix() none of its four fields is null.
     */
    public class AboutMeListItemData_recipe implements Serializable {
        public String recipeid;
        public String recipename;
        public String mainingredient;
        public String cover;

        public void fix() {
            if (recipeid == null) recipeid = "";
            if (recipename == null) recipename = "";
            if (mainingredient == null) mainingredient = "";
            if (cover == null) cover = "";
        }
    }

    /**
     * Detail for ctype "goods"; both prices stay strings, and fix() defaults all six fields to "".
     */
    public class AboutMeListItemData_goods implements Serializable {
        public String cid;
        public String cname;
        public String cpicurl;
        public String slname;
        public String cprice;
        public String mprice;

        public void fix() {
            if (cid == null) cid = "";
            if (cname == null) cname = "";
            if (cpicurl == null) cpicurl = "";
            if (slname == null) slname = "";
            if (cprice == null) cprice = "";
            if (mprice == null) mprice = "";
        }
    }

    /**
     * Detail for ctype "collect"; fix() defaults all four fields to "".
     */
    public class AboutMeListItemData_collect implements Serializable {
        public String collectid;
        public String collectname;
        public String message;
        public String cover;

        public void fix() {
            if (collectid == null) collectid = "";
            if (collectname == null) collectname = "";
            if (message == null) message = "";
            if (cover == null) cover = "";
        }
    }

    /**
     * Detail for ctype "mofang"; fix() defaults all four fields to "".
     */
    public class AboutMeListItemData_mofang implements Serializable {
        public String mofangid;
        public String mofangname;
        public String message;
        public String cover;

        public void fix() {
            if (mofangid == null) mofangid = "";
            if (mofangname == null) mofangname = "";
            if (message == null) message = "";
            if (cover == null) cover = "";
        }
    }

    /**
     * Detail for ctype "article"; fix() defaults all four fields to "".
     */
    public class AboutMeListItemData_article implements Serializable {

        public String articleid;
        public String articlename;
        public String message;
        public String cover;

        public void fix() {
            if (articleid == null) articleid = "";
            if (articlename == null) articlename = "";
            if (message == null) message = "";
            if (cover == null) cover = "";
        }
    }
}
