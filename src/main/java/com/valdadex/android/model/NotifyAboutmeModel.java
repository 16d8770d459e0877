/*
 * Holds one mention notification whose content comes from either a pai block or a recipe block,
 * chosen by ctype. fix() must run before the content getters and getTitle: it makes the top-level
 * strings non-null and creates both nested blocks if they are absent. The getters then call
 * ctype.equals and read paiinfo or recipeinfo without null checks. isEnable decides whether the
 * item carries enough data to be used.
 */
package com.valdadex.android.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class NotifyAboutmeModel implements Serializable
{
    public String uid;
    public String ctype;
    public String id;
    public String username;
    public String avatar;
    public String dateline;
    public String commentnote;

    /**
     * Only the block matching ctype is read by the getters; fix() still creates and fixes the
     * other one.
     */
    public NotifyAboutmeModelPai paiinfo;
    public NotifyAboutmeModelRecipe recipeinfo;

    /**
     * Pai-side content. fix() replaces nulls with "" in most fields but leaves ccid, cuid, ntype
     * and commentnote untouched.
     */
    public class NotifyAboutmeModelPai implements Serializable
    {
        public String uid;
        public String username;
        public String cpic;
        public String cuid;
        public String paiid;
        public String authoruid;
        public String cmessage;
        public String summary;
        public String title;
        public String painame;
        public String ccid;
        public String cid;
        public String cover;
        public String pic_w;
        public String pic_h;
        public String pic;
        public String ntype;
        public String commentnote;

        public void fix()
        {
            if (uid == null) uid = "";
            if (username == null) username = "";
            if (paiid == null) paiid = "";
            if (authoruid == null) authoruid = "";
            if (title == null) title = "";
            if (painame == null) painame = "";
            if (cid == null) cid = "";
            if (cover == null) cover = "";
            if (summary == null) summary = "";
            if (cmessage == null) cmessage = "";
            if (cpic == null) cpic = "";
            if (pic == null) pic = "";
            if (pic_w == null) pic_w = "";
            if (pic_h == null) pic_h = "";
        }

        public String getPaiTitle()
        {
            // Picks the first non-empty value of title, painame and summary, in that order;
            // summary is returned even when empty. For example, title "" and painame "Lunch" gives
            // "Lunch".
            if (StringUtil.isEmpty(this.title))
            {
                return StringUtil.isEmpty(this.painame) ? this.summary : this.painame;
            }
            return this.title;
        }

        public String getPaiMessage()
        {
            // Avoids repeating the title. summary is used unless it is empty or equals
            // getPaiTitle(); then painame is tried under the same test; otherwise the result is
            // "". For example, title "", painame "Lunch" and summary "Lunch" give title "Lunch"
            // and message "".
            if (StringUtil.isEmpty(this.summary) || this.summary.equals(getPaiTitle()))
            {
                return (StringUtil.isEmpty(this.painame) || this.painame.equals(getPaiTitle())) ? "" : this.painame;
            }
            return this.summary;
        }

    }

    /**
     * Recipe-side content. fix() replaces nulls with "" in most fields but leaves cuname, ccid,
     * cuid, ntype and commentnote untouched.
     */
    public class NotifyAboutmeModelRecipe implements Serializable
    {
        public String authoruid;
        public String recipename;
        public String cid;
        public String cpic;

        public String cuname;
        public String summary;
        public String recipeid;
        public String cmessage;
        public String uid;
        public String ccid;
        public String cuid;
        public String cover;
        public String username;
        public String pic_w;
        public String pic_h;
        public String mainingredient;
        public String pic;
        public String ntype;
        public String commentnote;

        public void fix()
        {
            if (uid == null) uid = "";
            if (username == null) username = "";
            if (recipeid == null) recipeid = "";
            if (authoruid == null) authoruid = "";
            if (mainingredient == null) mainingredient = "";
            if (recipename == null) recipename = "";
            if (cid == null) cid = "";
            if (cover == null) cover = "";
            if (summary == null) summary = "";
            if (cmessage == null) cmessage = "";
            if (cpic == null) cpic = "";
            if (pic == null) pic = "";
            if (pic_w == null) pic_w = "";
            if (pic_h == null) pic_h = "";
        }

        public String getRecipeMainingredient()
        {
            // Uses summary when it is non-empty, otherwise mainingredient.
            return StringUtil.isEmpty(this.summary) ? this.mainingredient : this.summary;
        }
    }

    public void fix()
    {
        if (ctype == null) ctype = "";
        if (uid == null) uid = "";
        if (username == null) username = "";
        if (avatar == null) avatar = "";
        if (dateline == null) dateline = "";
        if (commentnote == null) commentnote = "";
        if (id == null) id = "";
        // Nested blocks are created when absent and then fixed regardless of ctype, so either
        // block can be dereferenced later.
        if (paiinfo == null) paiinfo = new NotifyAboutmeModelPai();
        paiinfo.fix();
        if (recipeinfo == null) recipeinfo = new NotifyAboutmeModelRecipe();
        recipeinfo.fix();
    }

    public String getContentAuthorUid()
    {
        // Each getter from here on uses the same dispatch: "pai" reads the pai block, "recipe"
        // reads the recipe block, and any other ctype yields "".
        return this.ctype.equals("pai") ? paiinfo.authoruid : (this.ctype.equals("recipe") ? recipeinfo.authoruid : "");
    }

    public String getContentTitle()
    {
        // For pai, the title falls back through title, painame and summary; for recipe, it is
        // recipename directly.
        return this.ctype.equals("pai") ? paiinfo.getPaiTitle() : (this.ctype.equals("recipe") ? recipeinfo.recipename : "");
    }

    public String getContentMessage()
    {
        // For pai, the message avoids repeating the title; for recipe, it is the summary or the
        // main ingredient.
        return this.ctype.equals("pai") ? paiinfo.getPaiMessage() : (this.ctype.equals("recipe") ? recipeinfo.getRecipeMainingredient() : "");
    }

    public String getContentCover()
    {
        return this.ctype.equals("pai") ? paiinfo.cover : (this.ctype.equals("recipe") ? recipeinfo.cover : "");
    }

    public String getPic()
    {
        return this.ctype.equals("pai") ? paiinfo.pic : (this.ctype.equals("recipe") ? recipeinfo.pic : "");
    }

    public String getPic_w()
    {
        return this.ctype.equals("pai") ? paiinfo.pic_w : (this.ctype.equals("recipe") ? recipeinfo.pic_w : "");
    }

    public String getPic_h()
    {
        return this.ctype.equals("pai") ? paiinfo.pic_h : (this.ctype.equals("recipe") ? recipeinfo.pic_h : "");
    }

    public String getCpic()
    {
        return this.ctype.equals("pai") ? paiinfo.cpic : (this.ctype.equals("recipe") ? recipeinfo.cpic : "");
    }

    public String getCid()
    {
        return this.ctype.equals("pai") ? paiinfo.cid : (this.ctype.equals("recipe") ? recipeinfo.cid : "");
    }

    public String getCmessage()
    {
        return this.ctype.equals("pai") ? paiinfo.cmessage : (this.ctype.equals("recipe") ? recipeinfo.cmessage : "");
    }


    public SpannableString getTitle(Context context)
    {
        String username_ = this.username;
        String result_ = "";
        // Only the text appended after the username changes: "mentioned you in a note" for pai,
        // "in a recipe" for recipe, and a plain "mentioned you" for any other ctype.
        if (this.ctype.equals("pai"))
        {
            result_ = username_ + " 在笔记里@了你";
        }
        else if (this.ctype.equals("recipe"))
        {
            result_ = username_ + " 在菜谱里@了你";
        }
        else
        {
            result_ = username_ + " @了你";
        }
        // The size span runs from the end of the username to the end of the string, so only the
        // appended text is sized at 14 (passed through MscTools.dip2px). For example, username
        // "Ann" gives a span from index 3 to the full length.
        SpannableString s = new SpannableString(result_);
        //设置指定位置的字体大小
        s.setSpan(new AbsoluteSizeSpan(MscTools.dip2px(context, 14.0F)), this.username.length(), result_.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public boolean isEnable()
    {
        if(StringUtil.isEmpty(id)) return false;
        if(StringUtil.isEmpty(uid)) return false;
        if(StringUtil.isEmpty(username)) return false;
        if(StringUtil.isEmpty(ctype)) return false;
        // ctype must appear within the text "pai,recipe". So "pai" and "recipe" both pass, while
        // "topic" fails.
        if(!"pai,recipe".contains(ctype)) return false;
        return true;
    }
}
