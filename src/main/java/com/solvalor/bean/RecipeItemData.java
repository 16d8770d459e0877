/*
 * Serializable recipe list item that can also carry banner or ad data. fix() copies each avatar
 * field into the other when one is empty, sets missing ids and counts to "-1" and logs them, and
 * returns this. The isshow() and updateIsShow() pair toggle a visibility flag held only in this
 * object, and hasVideo() reads the private r4 value.
 */
package com.solvalor.bean;

import android.util.Log;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class RecipeItemData implements Serializable {
    public String avatar;
    public String avatar_small;
    /**
     * Counts and flags start at "0"; fix() changes them only if they are later set to null or
     * empty.
     */
    public String collnum = "0";
    public String replynum = "0";
    public String recipenum = "0";
    public String likenum = "0";
    public String islike = "0";
    public String isfav = "0";
    /**
     * A non-null value here makes clickAble() return false.
     */
    public  Long tencentAdAddTime;
    public int banner_type = 0;
    public Object banner_data = null;
    public com.baidu.mobad.feeds.NativeResponse baiduAd_data;
    /**
     * Private flag read only through hasVideo().
     */
    private String r4;// > 0 有视频

    public String flag = "";
    public String uid;
    public String username;
    public String mpic;
    public String copyright;
    public String dateline;
    public String cover;
    public String mscover;
    public String sosopic;
    public String id;
    public String title;
    public String subject;
    public String wapurl;
    public String path;
    public String picname;
    public String fcover;
    public String mcover;
    public String message;
    public String viewnum;
    public String digest;
    public String mainingredient;
    public String ingredientname;
    public String weight;
    public String note;
    public String unote;
    private String isshow;

    public ActivityInfoRecipe activityInfo;

    public boolean clickAble() {
        if (tencentAdAddTime == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" instead of null, leaving the field unchanged.
     */
    public String get_digest() {
        if (digest == null) {
            return "";
        } else {
            return digest;
        }
    }

    /**
     * True only when StringUtils.toInt of r4, called with 0 as its second argument, gives a value
     * above 0.
     */
    public boolean hasVideo() {
        return StringUtils.toInt(r4, 0) > 0;
    }

    /**
     * Only the value "1" hides the item: null, "0" or anything else gives true.
     */
    public boolean isshow() { // 是否显示
        if(isshow == null || !isshow.equals("1")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * null becomes "1", "1" becomes "0", and any other value becomes "1". Starting from null,
     * calls go "1", "0", "1", so isshow() goes false, true, false.
     */
    public void updateIsShow(){ // 只在本地切换
        if(isshow == null){
            isshow = "1";
        }else {
            isshow = isshow.equals("1") ? "0" : "1";
        }
    }

    public RecipeItemData() {
    }

    public RecipeItemData fix() {

        // The avatars fill each other, and the second check sees the first one's result: avatar
        // null with avatar_small "a.png" sets avatar to "a.png". If both are empty, neither gains
        // a value.
        if (StringUtils.isEmpty(avatar)) {
            avatar = avatar_small;
        }

        if (StringUtils.isEmpty(avatar_small)) {
            avatar_small = avatar;
        }

        // id is settled before the other checks so their log lines show "-1" instead of null.
        if (id == null || id.equals("")) {
            id = "-1";
            Log.e("RECIPE-LIST-ITEM", "ID IS NULL uid:" + uid);
        }

        if (uid == null || uid.equals("")) {
            uid = "-1";
            Log.e("RECIPE-LIST-ITEM", "UID IS NULL id:" + id);
        }

        if (collnum == null || collnum.equals("")) {
            collnum = "-1";
            Log.e("RECIPE-LIST-ITEM", "COLLNUM IS INVALID id:" + id + " uid:" + uid);
        }

        if (likenum == null || likenum.equals("")) {
            likenum = "-1";
            Log.e("RECIPE-LIST-ITEM", "LIKENUM IS INVALID id:" + id + " uid:" + uid);
        }

        if (replynum == null || replynum.equals("")) {
            replynum = "-1";
            Log.e("RECIPE-LIST-ITEM", "REPLYNUM IS INVALID id:" + id + " uid:" + uid);
        }

        return this;
    }

    /**
     * Replaces any previous activityInfo with a new ActivityInfoRecipe made from the four values.
     */
    public void init_activityInfo(String subject,String parentid,String classid,String id){
        this.activityInfo = new ActivityInfoRecipe(subject,parentid,classid,id);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing RecipeItemData and is serialized
     * with it.
     */
    public class ActivityInfoRecipe implements Serializable{
        public String subject;
        public String parentid;
        public String classid;
        public String id;
        public ActivityInfoRecipe(String subject,String parentid,String classid,String id){
            this.subject = subject;
            this.parentid = parentid;
            this.classid = classid;
            this.id = id;
        }
    }

}
