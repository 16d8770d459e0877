/*
 * Models a comment or reply notification keyed by template_id, with its content held in
 * template_data. Four ids are handled: 10006 and 10030 read recipe fields, while 10008 and 10031
 * read note fields. Any other id yields empty content and a fallback headline. fix must run before
 * the getters, so that id, template_id and template_data are non-null.
 */
package com.valdadex.android.modle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class NotifyCommentModle implements Serializable {


    /* id */
    public String id = null;
    /* template_id */
    public String template_id = null;

    public NotifyCommentTemplateModle template_data = null;

    public String getCommentNote() {
        // Writes "" into template_data.commentnote when it is null, so later reads of that field
        // are non-null too.
        if (null == this.template_data.commentnote) {
            this.template_data.commentnote = "";
        }
        return this.template_data.commentnote;
    }

    public String getReplyCommentNote() {
        // Falls back to cmessage, unchanged, when replycommentnote is empty.
        if (StringUtils.isEmpty(this.template_data.replycommentnote)) {
            return this.template_data.cmessage;
        }

        return this.template_data.replycommentnote;
    }

    /**
     * 获取标题
     *
     * @return
     */
    public String getContentTitle() {
        // 10006 and 10030 return the recipe name directly; 10008 and 10031 go through
        // template_data.getPaiTitle.
        if (template_id.equals("10006")) {
            return this.template_data.recipename;
        } else if (template_id.equals("10008")) {
            return this.template_data.getPaiTitle();
        } else if (template_id.equals("10030")) {
            return this.template_data.recipename;
        } else if (template_id.equals("10031")) {
            return this.template_data.getPaiTitle();
        } else {
            return "";
        }
    }

    /**
     * 获取描述信息
     *
     * @return
     */
    public String getContentMessage() {
        // Uses the same id grouping as getContentTitle, delegating to template_data for the recipe
        // or note description.
        if (template_id.equals("10006")) {
            return this.template_data.getRecipeMainingredient();
        } else if (template_id.equals("10008")) {
            return this.template_data.getPaiMessage();
        } else if (template_id.equals("10030")) {
            return this.template_data.getRecipeMainingredient();
        } else if (template_id.equals("10031")) {
            return this.template_data.getPaiMessage();
        } else {
            return "";
        }
    }

    /**
     * The headline is template_data.username followed by a suffix for each template_id, with the
     * suffix resized as in NotifyAboutmeModle.getTitle. An unknown id returns a plain, unstyled
     * string asking the user to download the latest version, so no span is applied.
     */
    public SpannableString getTitle(Context context) {
        String asd = this.template_data.username;
        if (template_id.equals("10006")) {
            asd += " 评论了菜谱";
        } else if (template_id.equals("10008")) {
            asd += " 评论了笔记";
        } else if (template_id.equals("10030")) {
            asd += " 回复了菜谱评论";
        } else if (template_id.equals("10031")) {
            asd += " 回复了笔记评论";
        } else {
            return new SpannableString("请下载最新版本查看此类型通知");
        }
        SpannableString tongzhiNum = new SpannableString(asd);
        tongzhiNum.setSpan(new AbsoluteSizeSpan(MscTools.dpToSp(context, 14.0F)), this.template_data.username.length(), asd.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tongzhiNum;
    }

    /**
     * Defaults id and template_id to "", and creates template_data if it is absent before calling
     * its fix, so the getters can dereference it.
     */
    public void fix() {
        /* id */
        if (null == this.id) {
            this.id = "";
        }

        /* template_id */
        if (null == this.template_id) {
            this.template_id = "";
        }

        if (null == this.template_data) {
            this.template_data = new NotifyCommentTemplateModle();
        }
        this.template_data.fix();
    }

    /**
     * Valid only when template_id is non-empty and occurs as a substring of
     * "10006,10008,10030,10031", template_data exists, and its uid and username are non-empty.
     */
    public boolean isEnable() {

        if (StringUtils.isEmpty(this.template_id)) {
            return false;
        }

        if (!"10006,10008,10030,10031".contains(this.template_id)) {
            return false;
        }

        if (null == this.template_data) {
            return false;
        }

        if (StringUtils.isEmpty(this.template_data.uid)) {
            return false;
        }

        if (StringUtils.isEmpty(this.template_data.username)) {
            return false;
        }

        return true;
    }

}
