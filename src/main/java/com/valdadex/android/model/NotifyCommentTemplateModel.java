/*
 * Holds the content of one comment notification, with both recipe and pai fields;
 * NotifyCommentModel reads it according to template_id. The pai helpers choose a title and a
 * non-repeating message among title, painame and summary. The recipe helper picks summary or the
 * main ingredient, and fix() replaces nulls with empty strings in most string fields.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class NotifyCommentTemplateModel implements Serializable
{
    public String avatar;
    public String username;
    public String recipename;
    public String paiid;
    public String painame;
    public String mainingredient;
    public String title;
    public String cuname;
    public String pic;
    public String ccid;
    public String commentnote;
    public String summary;
    public String pic_w;
    public String commodity;
    public String cmessage;
    public String authoruid;
    public String cover;
    public String replycommentnote;
    /**
     * dateline is a primitive long, so it is never null and fix() does not touch it.
     */
    public long dateline;
    public String cpic;
    public String recipeid;
    public String pic_h;
    public String cid;
    public String cuid;
    public String uid;

    public String getPaiTitle()
    {
        if (StringUtil.isEmpty(this.title))
        {
            // Same fallback order as the pai block of the mention notification: title, then
            // painame, then summary.
            return StringUtil.isEmpty(this.painame) ? this.summary : this.painame;
        }
        return this.title;
    }

    public String getPaiMessage()
    {
        // summary is skipped when it is empty or equals the title, and painame is then tried under
        // the same test. For example, title "Soup", summary "Soup" and painame "Bowl" give "Bowl".
        if (StringUtil.isEmpty(this.summary) || this.summary.equals(getPaiTitle()))
        {
            return (StringUtil.isEmpty(this.painame) || this.painame.equals(getPaiTitle())) ? "" : this.painame;
        }
        return this.summary;
    }

    public String getRecipeMainingredient()
    {
        return StringUtil.isEmpty(this.summary) ? this.mainingredient : this.summary;
    }

    /**
     * Nulls in ccid, cuid, cuname and commodity are left as they are.
     */
    public void fix()
    {
        if (avatar == null) avatar = "";
        if (cid == null) cid = "";
        if (commentnote == null) commentnote = "";
        if (replycommentnote == null) replycommentnote = "";
        if (uid == null) uid = "";
        if (username == null) username = "";
        if (recipeid == null) recipeid = "";
        if (paiid == null) paiid = "";
        if (authoruid == null) authoruid = "";
        if (title == null) title = "";
        if (painame == null) painame = "";
        if (mainingredient == null) mainingredient = "";
        if (recipename == null) recipename = "";
        if (cover == null) cover = "";
        if (summary == null) summary = "";
        if (cmessage == null) cmessage = "";
        if (cpic == null) cpic = "";
        if (pic == null) pic = "";
        if (pic_w == null) pic_w = "";
        if (pic_h == null) pic_h = "";
    }

}
