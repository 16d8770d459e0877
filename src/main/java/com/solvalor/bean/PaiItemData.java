/*
 * Serializable list item for one pai post, holding counters, covers, author and type fields, an
 * optional PaiInfoPhoto and ActivityInfoPai, and banner fields so the same item can carry ad data.
 * Calling fix() after the fields are filled makes id and paiid match, sets empty counts and flags
 * to "0" and empty text to "", and typeName() turns type into a display prefix.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PaiItemData implements Serializable {
    /**
     * banner_type starts at 0 and banner_data at null; nothing in this class changes either of
     * them.
     */
    public int banner_type = 0;
    public Object banner_data = null;
    public com.baidu.mobad.feeds.NativeResponse baiduAd_data;

    public String date;
    public String diettime;
    public String isfav;
    public String cover;
    public String bigpic;
    public String mscover;

    public String id;
    public String username;
    public String uid;
    public String replynum;//回复数
    public String collnum;//收藏数
    public String likenum;//赞数
    public String islike;
    public String viewnum;
    public String paiid;
    public String painum;
    public String partnum;
    public String stepnum;
    public String steps;
    public String dateline;
    public String digest;
    public String avatar;
    public String title;
    public String classify;
    public String classifyname;
    public String title_tag;
    public String type;
    public String subject;
    public PaiInfoPhoto photo;
    public ActivityInfoPai activityInfo;
    public String message;
    public String stick;
    public PaiItemData() {

    }

    /**
     * Maps the type code to a prefix. "1", "2" and "3" each give a label ending in a middle dot,
     * and null, "0" or any other value gives an empty string.
     */
    public String typeName(){
        if(type == null){
            return "";
        }
        if(type.equals("0")){
            return "";
        }
        if(type.equals("1")){
            return "体验・";
        }
        if(type.equals("2")){
            return "问答・";
        }
        if(type.equals("3")){
            return "投票・";
        }
        return "";
    }

    public PaiItemData fix(){
        // id and paiid fill each other in this order. With id empty and paiid "42", id becomes
        // "42" and the second check does nothing; if both are empty, neither gains a value.
        if(StringUtils.isEmpty(id))
            id = paiid;
        if(StringUtils.isEmpty(paiid))
            paiid = id;

        // Empty counts and flags become "0" so they read as zero rather than blank.
        if(StringUtils.isEmpty(collnum))
            collnum = "0";
        if(StringUtils.isEmpty(replynum))
            replynum = "0";
        if(StringUtils.isEmpty(viewnum))
            viewnum = "0";
        if(StringUtils.isEmpty(likenum))
            likenum = "0";
        if(StringUtils.isEmpty(islike))
            islike = "0";
        if(StringUtils.isEmpty(isfav))
            isfav = "0";
        // These text fields end up "" rather than null, and returning this lets the call be
        // chained.
        if(StringUtils.isEmpty(digest))
            digest = "";
        if(StringUtils.isEmpty(stick))
            stick = "";
        if(StringUtils.isEmpty(title))
            title = "";
        if(StringUtils.isEmpty(subject))
            subject = "";
        return this;
    }

    /**
     * Non-static inner class: each instance belongs to an enclosing PaiItemData, must be created
     * through one, and serializes it too. Both lists start empty, not null.
     */
    public class PaiInfoPhoto implements Serializable{
        public ArrayList<String> p800;
        public ArrayList<String> c180;
        public PaiInfoPhoto(){
        p800 = new ArrayList<String>();
        c180 = new ArrayList<String>();}
    }

    /**
     * Replaces any previous activityInfo with a new ActivityInfoPai built from the four values.
     */
    public void init_activityInfo(String subject,String parentid,String classid,String id){
        this.activityInfo = new ActivityInfoPai(subject,parentid,classid,id);
    }

    public class ActivityInfoPai implements Serializable{
        public String subject;
        public String parentid;
        public String classid;
        public String id;
        public ActivityInfoPai(String subject,String parentid,String classid,String id){
            this.subject = subject;
            this.parentid = parentid;
            this.classid = classid;
            this.id = id;
        }
    }

}
