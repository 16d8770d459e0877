/*
 * Serializable feed entry made of an id, a template_id naming the kind of action, and a nested
 * template_data object with the action's details. getTitle turns template_id into a Chinese action
 * phrase appended to the username, in a smaller text size. The add*Num methods adjust counters in
 * template_data after the user acts, and the template's getters format those counters for display.
 * Most string getters return "" instead of null, so views can bind them without checks.
 */
package com.valdadex.android.modle;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态
 */
public class FeedListModle implements Serializable {

    public String getId() {
        return id == null ? "" : id;
    }
    /**
     * Creates an empty template on first call when none was set, so getTitle and views always get
     * an object. The add*Num methods read the field directly and need it already set.
     */
    public FeedListModleTemplate getTemplate_data() {

        if(template_data == null){
            template_data = new FeedListModleTemplate();
        }
        return template_data;
    }
    public String getTemplate_id() {
        return template_id == null ? "" : template_id;
    }

    /**
     * A non-static inner class, so each instance is created through and keeps a reference to its
     * enclosing FeedListModle; serialising it also serialises that outer object.
     */
    public class FeedListModleTemplate implements Serializable {

        public String domain;
        public String uid;
        public long dateline;
        public String inappurl;

        public String username; // 发布者名字
        public String avatar; // 头像
        public String mfid; // 所属工作队 id
        public String mfpic; // 工作队的头像
        public String mfname; // 工作队名字
        public String summary;

        public String recipe_id;
        public String recipe_img;
        public String recipe_name;
        public String recipe_bigimg;

        public ArrayList<HashMap<String, String>> photolist; // 展示 的菜谱图片

        public String collect_id;
        public String collect_img;
        public String collect_name;

        public String cuid;
        public String cuname;
        public String mid;
        public String midtype;
        /**
         * Kept as a plain string here, unlike the ArrayList<AboutuserData> in CommentListModle.
         */
        public String aboutusers;
        public int commentCount;

        public String pai_id;
        public String pai_img;
        public String pai_img_num;
        public String painame;

        // ============ 用于 操作之后，更改UI和数据
        /** 本地请求的评论 */
        public String cmessage;
        /** 本地请求的评论 */
        public String commentnote;
        public String reply_summary;
        public String replycommentnote;
        public String paiid;
        public String target_uid;
        public String target_username;
        /** 点赞数 或被点赞数 */
        public int zanCount;
        /** 收藏数 */
        public int favCount;

        public String eventid;

        /**
         * Zero or negative counts give "" so no number is shown, while e.g. 3 gives "3";
         * getFavCount and getCommentCount follow the same rule.
         */
        public String getZanCount(){
            return zanCount <= 0 ? "" : String.valueOf(zanCount);
        }
        public String getFavCount(){
            return favCount <= 0 ? "" : String.valueOf(favCount);
        }
        public String getAvatar() {
            return avatar == null ? "" : avatar;
        }
        public String getUsername() {
            return username == null ? "" : username;
        }
        public String getDomain() {
            return domain == null ? "" : domain;
        }
        public String getUid() {
            return uid == null ? "" : uid;
        }
        public long getDateline() {
            return dateline;
        }
        public String getAboutusers(){
            return aboutusers == null ? "" : aboutusers;
        }

        public String getCommentCount() {
            return commentCount <= 0 ? "" : String.valueOf(commentCount);
        }

        public String getSummary() {
            return summary == null ? "" : summary;
        }

        public String getRecipe_id() {
            return recipe_id == null ? "" : recipe_id;
        }

        public String getRecipe_img() {
            return recipe_img == null ? "" : recipe_img;
        }

        public String getRecipe_name() {
            return recipe_name == null ? "" : recipe_name;
        }

        public String getRecipe_bigimg() {
            return recipe_bigimg == null ? "" : recipe_bigimg;
        }

        public String getCollect_id() {
            return collect_id == null ? "" : collect_id;
        }

        public String getCollect_img() {
            return collect_img == null ? "" : collect_img;
        }

        public String getCollect_name() {
            return collect_name == null ? "" : collect_name;
        }

        public String getMfid() {
            return mfid == null ? "" : mfid;
        }

        public String getMfpic() {
            return mfpic == null ? "" : mfpic;
        }

        public String getMfname() {
            return mfname == null ? "" : mfname;
        }

        public String getMid() {
            return mid == null ? "" : mid;
        }

        public String getMidtype() {
            return midtype == null ? "" : midtype;
        }
        public String getEventid() {
            return eventid == null ? "" : eventid;
        }

        /**
         * Falls back to paiid when pai_id is empty; unlike most getters here, it returns null if
         * both are unset.
         */
        public String getPai_id() {
            return StringUtils.isEmpty(pai_id) ? paiid : pai_id;
        }

        public String getPai_img() {
            return pai_img == null ? "" : pai_img;
        }

        public String getPai_img_num() {
            return pai_img_num == null ? "" : pai_img_num;
        }

        public String getPainame() {
            return painame == null ? "" : painame;
        }

        public String getTarget_uid() {
            return target_uid == null ? "" : target_uid;
        }

        public String getTarget_username() {
            return target_username == null ? "" : target_username;
        }

        public SpannableString getCommentnote(Activity activity){
            // Prefers reply_summary, then commentnote, then an empty string, and passes the chosen
            // text with the activity to StringUtils.toSpannable.
            String note = StringUtils.isEmpty(reply_summary) ? (StringUtils.isEmpty(commentnote) ? "" : commentnote) : reply_summary;
            return StringUtils.toSpannable(activity, note);
        }

        public SpannableString getReplycommentnote(Activity activity){

            // String concatenation turns a null cuname or replycommentnote into the text "null";
            // e.g. "A" and "ok" give "‖ A：ok".
            String note = "‖ " + cuname + "：" + replycommentnote;
            return StringUtils.toSpannable(activity, note);
        }
        public List<PaiDetailUrlModle> parserurl;
    }

    public String id;
    public boolean _isNotify = false;
    public String template_id;
    public FeedListModleTemplate template_data ;

    public SpannableStringBuilder getTitle(Context context) {

        // getTemplate_data and getUsername guard against nulls, so a missing user yields just a
        // space.
        SpannableStringBuilder spb = new SpannableStringBuilder(getTemplate_data().getUsername() + " ");
        String str = "";
        // start marks where the action phrase begins, so only the phrase gets the size span.
        int start = spb.length();

        // An unknown id leaves str empty, so the result is the username and a space with a
        // zero-length span.
        if(getTemplate_id().equals("10004")){
            str = "发布了新菜谱";
        }else if(getTemplate_id().equals("10019")){
            str = "收藏了菜谱";
        }else if(getTemplate_id().equals("10071")){
            str = "赞了菜谱";
        }else if(getTemplate_id().equals("10013")){
            str = "评论了菜谱";
        }else if(getTemplate_id().equals("10073")){
            str = "回复了菜谱评论";
        } else if(",10011,10012,10033,".contains("," + getTemplate_id() + ",")){
            str = "发布了新笔记";
        }else if(",10024,10035,".contains("," + getTemplate_id() + ",")){
            str = "收藏了笔记";
        }else if(getTemplate_id().equals("10072")){
            str = "赞了笔记";
        }else if(",10018,10034,".contains("," + getTemplate_id() + ",")){
            str = "评论了笔记";
        }else if(getTemplate_id().equals("10074")){
            str = "回复了笔记评论";
        }else if(getTemplate_id().equals("10030")){
            str = "收藏了菜单";
        }else if(getTemplate_id().equals("10032")){
            str = "收藏了一篇专题";
        }

        String [] strs = new String[]{str};

        spb.append(strs[0]);
        // AbsoluteSizeSpan with a single int treats the value as pixels, so the result of
        // MscTools.dpToSp is used as a pixel size.
        int length = MscTools.dpToSp(context, 14.0F);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the size from spreading to text later inserted at either
        // edge of the phrase.
        spb.setSpan(new AbsoluteSizeSpan(length), start, spb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spb;
    }

    /**
     * Adds add to commentCount and clamps the result at 0. If add was positive but the result is
     * still 0 or less, it becomes 1; e.g. count -5 with add 2 gives -3, then 0, then 1, and count
     * 0 with add -1 gives 0.
     */
    public void addCommentNum(int add){
        // Uses the field, not getTemplate_data, so template_data must already be set.
        FeedListModleTemplate t = template_data;
        if((t.commentCount += add) < 0){
            t.commentCount = 0;
        }
        if(t.commentCount <= 0 && add > 0){
            t.commentCount = 1;
        }
    }

    /**
     * Same clamping as addCommentNum, applied to zanCount.
     */
    public void addZanNum(int add){
        FeedListModleTemplate t = template_data;
        if((t.zanCount += add) < 0){
            t.zanCount = 0;
        }
        if(t.zanCount <= 0 && add > 0){
            t.zanCount = 1;
        }
    }

    /**
     * Same clamping as addCommentNum, applied to favCount.
     */
    public void addFavNum(int add){
        FeedListModleTemplate t = template_data;
        if((t.favCount += add) < 0){
            t.favCount = 0;
        }
        if(t.favCount <= 0 && add > 0){
            t.favCount = 1;
        }
    }
}
