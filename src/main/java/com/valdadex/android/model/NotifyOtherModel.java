/*
 * Wraps one non-system notification (a follow, or a favourite or like on a recipe, note, menu or
 * comment) and turns its raw template fields into display text. fix() replaces nulls with empty
 * strings down through the nested template data, and isEnable() decides whether the item can be
 * shown at all. The inner template class reads the outer template_id to choose which fields feed
 * each title, message, image and headline. Run fix() on the outer model before those getters,
 * since they call equals on template_id without a null check.
 */
package com.valdadex.android.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class NotifyOtherModel implements Serializable {

    public String id;
    public String template_id;
    public NotifyOtherModelTemplateData template_data;

    /**
     * Makes id and template_id non-null, creates template_data when it is missing, then normalizes
     * that object's fields.
     */
    public void fix() {
        if (id == null) {
            id = "";
        }
        if (template_id == null) {
            template_id = "";
        }
        if (template_data == null) {
            template_data = new NotifyOtherModelTemplateData();
        }
        template_data.fix();
    }

    public boolean isEnable() {
        if (StringUtil.isEmpty(this.template_id)) {
            return false;
        }
        // The id is accepted when it appears anywhere in this comma-joined list, tested with
        // String.contains. These eight ids are the ones getTitle has branches for.
        if (!"10002,10010,10012,10014,10015,10017,10061,10062".contains(this.template_id)) {
            return false;
        }
        if (this.template_data == null) {
            return false;
        }
        // An item needs both a non-empty uid and a non-empty username, and username is also the
        // prefix that getTitle builds on.
        if (StringUtil.isEmpty(this.template_data.uid)) {
            return false;
        }
        return !StringUtil.isEmpty(this.template_data.username);
    }

    /**
     * Non-static inner class: every method reads template_id from the enclosing NotifyOtherModel,
     * so an instance cannot exist without its outer object.
     */
    public class NotifyOtherModelTemplateData implements Serializable {
        public String type;
        public String uid;
        public String username;
        public String avatar;
        public String subject;
        public String collectid;
        public String collectname;
        public String collectuid;
        public String commentnote;
        public String cover;
        public String recipeid;
        public String recipe_img;
        public String paiid;
        public String painame;
        public String mainingredient;
        public long dateline;
        public String idtype;
        public String vid;
        public String cid;
        public String commodity;
        public String pic;
        public String mid;

        public String recipename;
        public String summary;

        public String url;

        /**
         * Only some fields get an empty-string default. type, collectuid, recipe_img, idtype, vid,
         * cid, commodity, mid and url can stay null, so code that reads them must check.
         */
        public void fix() {
            if (this.avatar == null) {
                this.avatar = "";
            }
            if (this.subject == null) {
                this.subject = "";
            }
            if (this.collectname == null) {
                this.collectname = "";
            }
            if (this.collectid == null) {
                this.collectid = "";
            }
            if (this.commentnote == null) {
                this.commentnote = "";
            }
            if (this.uid == null) {
                this.uid = "";
            }
            if (this.username == null) {
                this.username = "";
            }
            if (this.recipeid == null) {
                this.recipeid = "";
            }
            if (this.paiid == null) {
                this.paiid = "";
            }
            if (this.painame == null) {
                this.painame = "";
            }
            if (this.mainingredient == null) {
                this.mainingredient = "";
            }
            if (this.recipename == null) {
                this.recipename = "";
            }
            if (this.cover == null) {
                this.cover = "";
            }
            if (this.summary == null) {
                this.summary = "";
            }
            if (this.pic == null) {
                this.pic = "";
            }
        }


        //获取媒体名
        public String getContentTitle() {

            // Recipe ids use getRecipeTitle, note and topic ids use getPaiTitle, and 10014 uses
            // getCollectTitle. 10002 and unknown ids fall through to an empty title.
            if (template_id.equals("10010")
                    || template_id.equals("10015")
                    || template_id.equals("10062")) {//菜谱
                return getRecipeTitle();
            } else if (template_id.equals("10012")
                    || template_id.equals("10017")
                    || template_id.equals("10061")) {//话题
                return getPaiTitle();
            } else if (template_id.equals("10014")) {
                return getCollectTitle();
            }
            return "";
        }

        public String getRecipeTitle() {
            // Falls back to subject when recipename is empty; for example, recipename "" and
            // subject "Tofu" gives "Tofu".
            return StringUtil.isEmpty(recipename) ? subject : recipename;
        }

        public String getPaiTitle() {
            // The preference order is subject, then painame, then summary. With subject "" and
            // painame "", summary is returned even when it is empty too.
            if (StringUtil.isEmpty(subject))
                return StringUtil.isEmpty(painame) ? summary : painame;
            return subject;
        }

        public String getCollectTitle() {
            // Falls back to subject when collectname is empty.
            return StringUtil.isEmpty(collectname) ? subject : collectname;
        }

        /**
         * Unlike getContentTitle, the recipe and menu ids return the raw recipename or collectname
         * with no fallback to subject; the note ids still go through getPaiTitle.
         */
        public String getOnlyTextContentTitle() {
            if (template_id.equals("10010")) {
                return recipename;
            } else if (template_id.equals("10012")) {
                return getPaiTitle();
            } else if (template_id.equals("10014")) {
                return collectname;
            } else if (template_id.equals("10015")) {
                return recipename;
            } else if (template_id.equals("10017")) {
                return getPaiTitle();
            } else if (template_id.equals("10061")) {//笔记评论
                return getPaiTitle();
            } else if (template_id.equals("10062")) {//菜谱评论
                return recipename;
            }
            return "";
        }


        /**
         * 只有文字
         */
        public boolean hasContentOnlyText() {
            // A follow (10002) is always text-only. 10015 is text-only only when both recipe_img
            // and cover are empty, and every other id is text-only when cover is empty. Example:
            // 10015 with recipe_img "" and cover "c.jpg" gives false, which matches the image that
            // getContentImg picks.
            if (template_id.equals("10002")) {
                return true;
            } else if ("10015".equals(template_id)) {
                return !StringUtil.isEmpty(recipe_img) ? false : StringUtil.isEmpty(cover);
            } else {
                return StringUtil.isEmpty(cover);
            }
        }

        /**
         * 获取内容介绍
         */
        public String getContentMessage() {
            // Recipe ids show summary, or mainingredient when summary is empty. Note ids show
            // getPaiMessage, 10014 shows summary, and any other id gets an empty string.
            if (template_id.equals("10010") || template_id.equals("10015") || template_id.equals("10062")) {//菜谱
                return getRecipeMainingredient();
            } else if (template_id.equals("10012") || template_id.equals("10017") || template_id.equals("10061")) {//话题
                return NotifyOtherModel.this.template_data.getPaiMessage();
            } else if (template_id.equals("10014")) {
                return summary;
            } else {
                return "";
            }
        }

        public String getRecipeMainingredient() {
            return StringUtil.isEmpty(summary) ? mainingredient : summary;
        }

        public String getPaiMessage() {
            // Returns the first of summary and painame that is non-empty and differs from
            // getPaiTitle, so the message never repeats the title. Example: subject "", painame
            // "Soup" and summary "Hot" give the title "Soup" and the message "Hot". With summary
            // "" the result is "", because painame already equals the title.
            if (!StringUtil.isEmpty(summary)) {
                if (!summary.equals(getPaiTitle())) {
                    return summary;
                }
            }
            if (!StringUtil.isEmpty(painame)) {
                if (!painame.equals(getPaiTitle())) {
                    return painame;
                }
            }
            return "";
        }

        /**
         * 10015 takes its image from recipe_img when set; otherwise, and for every other type, cover.
         */
        public String getContentImg() {
            if ("10015".equals(template_id) && !StringUtil.isEmpty(recipe_img)) {
                return recipe_img;
            } else {
                return cover;
            }
        }

        public String getCommentnote() {
            // Comment text and comment picture exist only for ids 10061 and 10062. Other ids
            // return null rather than an empty string, so callers must check for null.
            if (template_id.equals("10061") || template_id.equals("10062")) {
                return commentnote;
            } else {
                return null;
            }
        }

        public String getCommentPic() {
            if (template_id.equals("10061") || template_id.equals("10062")) {
                return pic;
            } else {
                return null;
            }
        }

        /**
         * Builds the username followed by an action phrase for the eight known ids. Any other id
         * returns an unstyled prompt asking the user to download the latest version.
         */
        public SpannableString getTitle(Context context) {
            String str;
            if (template_id.equals("10002")) {
                str = username + " 关注了您";
            } else if (template_id.equals("10010")) {
                str = username + " 收藏了您的菜谱";
            } else if (template_id.equals("10012")) {
                str = username + " 收藏了您的笔记";
            } else if (template_id.equals("10014")) {
                str = username + " 收藏了您的菜单";
            } else if (template_id.equals("10015")) {
                str = username + " 赞了您的菜谱";
            } else if (template_id.equals("10017")) {
                str = username + " 赞了您的笔记";
            } else if (template_id.equals("10061")) {
                str = username + " 赞了您的笔记评论";
            } else if (template_id.equals("10062")) {
                str = username + " 赞了您的菜谱评论";
            } else {
                return new SpannableString("请下载最新版本查看此类型通知");
            }
            SpannableString spannableString = new SpannableString(str);
            // Applies an absolute size of 14 dip, converted by MscTools.dipToPx, from the end of
            // username to the end of the string, so only the action phrase is resized. For
            // example, username "Ann" gives a span over indices 3 to 8 of "Ann 关注了您".
            spannableString.setSpan(new AbsoluteSizeSpan(MscTools.dipToPx(context, 14f)), username.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

}
