/*
 * Wraps a comment or reply notification: template_id selects one of four supported templates, and
 * template_data holds the content. fix() makes id and template_id non-null and creates and fixes
 * template_data, which the getters then read without null checks. getTitle and the content getters
 * pick recipe or pai text by template_id. isEnable accepts only the supported templates that have
 * a uid and a username.
 */
package com.valdadex.android.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class NotifyCommentModel implements Serializable
{
    public String id;
    public String template_id;
    public NotifyCommentTemplateModel template_data;

    public void fix()
    {
        if (id == null) id = "";
        if (template_id == null) template_id = "";
        if (template_data == null) template_data = new NotifyCommentTemplateModel();
        template_data.fix();
    }

    public String getCommentNote()
    {
        // Normalises commentnote in place on every call, so this getter does not rely on fix()
        // having run.
        if (template_data.commentnote == null) template_data.commentnote = "";
        return template_data.commentnote;
    }

    public String getReplyCommentNote()
    {
        // Prefers replycommentnote, falling back to cmessage when it is empty.
        return StringUtil.isEmpty(template_data.replycommentnote) ? template_data.cmessage : template_data.replycommentnote;
    }

    public String getContentTitle()
    {
        // 10006 and 10030 read recipe fields and 10008 and 10031 read pai fields; any other id
        // gives an empty string. The same mapping holds in getContentMessage.
        if (template_id.equals("10006")) return template_data.recipename;
        if (template_id.equals("10008")) return template_data.getPaiTitle();
        if (template_id.equals("10030")) return template_data.recipename;
        if (template_id.equals("10031")) return template_data.getPaiTitle();
        return "";
    }

    public String getContentMessage()
    {
        if (template_id.equals("10006")) return template_data.getRecipeMainingredient();
        if (template_id.equals("10008")) return template_data.getPaiMessage();
        if (template_id.equals("10030")) return template_data.getRecipeMainingredient();
        if (template_id.equals("10031")) return template_data.getPaiMessage();
        return "";
    }

    public SpannableString getTitle(Context context)
    {
        String username_ = template_data.username;
        String result_ = "";
        // Each known template appends its own action text after the username; for example, 10030
        // gives "replied to a recipe comment". Unknown ids return a fixed prompt text with no size
        // span.
        if (template_id.equals("10006"))
        {
            result_ = username_ + " 评论了菜谱";
        }
        else if (template_id.equals("10008"))
        {
            result_ = username_ + " 评论了笔记";
        }
        else if (template_id.equals("10030"))
        {
            result_ = username_ + " 回复了菜谱评论";
        }
        else if (template_id.equals("10031"))
        {
            result_ = username_ + " 回复了笔记评论";
        }
        else
        {
            return new SpannableString("请下载最新版本查看此类型通知");
        }
        // As in the mention notification, the span starts at the username's length, so only the
        // action text is sized at 14.
        SpannableString s = new SpannableString(result_);
        //设置指定位置的字体大小
        s.setSpan(new AbsoluteSizeSpan(MscTools.dip2px(context, 14.0F)), template_data.username.length(), result_.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public boolean isEnable()
    {
        if (StringUtil.isEmpty(template_id)) return false;
        // template_id must occur within the comma-separated text, so each of the four supported
        // ids passes.
        if (!"10006,10008,10030,10031".contains(template_id)) return false;
        if (template_data == null) return false;
        if (StringUtil.isEmpty(template_data.uid)) return false;
        if (StringUtil.isEmpty(template_data.username)) return false;
        return true;
    }
}
