/*
 * Models an "@ mentioned me" notification whose content is either a note (ctype "pai") or a recipe
 * (ctype "recipe"), each held in its own nested object. fix must run before the content getters:
 * it turns null strings into "" and creates both nested objects, so the ctype.equals calls and the
 * paiinfo or recipeinfo dereferences never meet null. Each content getter dispatches on ctype to
 * the matching nested object and returns "" for any other ctype. isEnable decides whether the
 * record is usable, and getTitle builds the styled headline.
 */
package com.valdadex.android.modle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

/**
 * 提到我
 */
public class NotifyAboutmeModle implements Serializable {

    /**id */
    public String id = null;
    /** 用户uid */
    public String uid = null;
    /** 用户名 */
    public String username = null;
    /**上传者头像地址 */
    public String avatar = null;
    /** 时间 */
    public String dateline = null;
    /** 评论内容 */
    public String commentnote = null;

    /** pai,recipe **/
    public String ctype = null;

    /** "@"提到我 的当前内容 **/
    public NotifyAboutmeModlePai paiinfo = null;
    /**
     * fix replaces both nested objects with empty instances when they are missing, so after fix
     * neither is null, whatever ctype says.
     */
    public NotifyAboutmeModleRecipe recipeinfo = null;

    /** 笔记 **/
    public class NotifyAboutmeModlePai implements Serializable {
        public String ntype = null;
        /** 笔记ID **/
        public String paiid = null;
        /** 笔记标题 **/
        public String title = null;
        /** 笔记名称 **/
        public String painame = null;
        /** 上传者/用户id **/
        public String uid = null;
        public String authoruid = null;
        /** 上传者/用户昵称 **/
        public String username = null;
        /** 描述 **/
        public String summary = null;
        /** 封面图 **/
        public String cover = null;

        /** 评论/回复/点赞 ID **/
        public String cid = null;
        /**
         * ccid, cuid, ntype and commentnote are not defaulted by fix and may stay null.
         */
        public String ccid = null;
        public String cuid = null;
        /** 评论/回复 内容 **/
        public String cmessage = null;

        public String pic = null;
        public String pic_w = null;
        public String pic_h = null;
        public String cpic = null;

        /** 评论/回复 内容 **/
        public String commentnote = null;

        /**
         * Defaults fourteen fields to "". Afterwards, getPaiTitle may still return "" but never
         * null.
         */
        public void fix() {
            if (null == this.uid) this.uid = "";
            if (null == this.username) this.username = "";
            if (null == this.paiid) this.paiid = "";
            if (null == this.authoruid) this.authoruid = "";
            if (null == this.title) this.title = "";
            if (null == this.painame) this.painame = "";
            if (null == this.cid) this.cid = "";
            if (null == this.cover) this.cover = "";
            if (null == this.summary) this.summary = "";
            if (null == this.cmessage) this.cmessage = "";
            if (null == this.cpic) this.cpic = "";
            if (null == this.pic) this.pic = "";
            if (null == this.pic_w) this.pic_w = "";
            if (null == this.pic_h) this.pic_h = "";
        }

        /**
         * 获取标题
         *
         * @return
         */
        public String getPaiTitle() {
            // Falls back from title to painame to summary. For example, title "" and painame
            // "Soup" give "Soup"; if all three are empty, summary is returned as it is.
            if (StringUtils.isEmpty(this.title)) {
                if (StringUtils.isEmpty(this.painame)) {
                    return this.summary;
                } else {
                    return this.painame;
                }
            } else {
                return this.title;
            }
        }

        /**
         * 获取与标题不同的描述
         *
         * @return
         */
        public String getPaiMessage() {
            // Returns the first of summary and painame that is non-empty and differs from
            // getPaiTitle's result. For example, title "", painame "Soup" and summary "Hot" give
            // the title "Soup" and the message "Hot". If painame is also "", the title becomes
            // "Hot", summary then matches it, and the message is "".
            if (!StringUtils.isEmpty(this.summary) && !this.summary.equals(getPaiTitle())) {
                return this.summary;
            } else if (!StringUtils.isEmpty(this.painame) && !this.painame.equals(getPaiTitle())) {
                return this.painame;
            } else {
                return "";
            }
        }
    }

    /** 菜谱 **/
    public class NotifyAboutmeModleRecipe implements Serializable {
        public String ntype = null;
        /** 菜谱编号 **/
        public String recipeid = null;
        /** 菜谱名称 **/
        public String recipename = null;
        /** 菜谱作者id **/
        public String uid = null;
        public String authoruid = null;
        /** 菜谱作者昵称 **/
        public String username = null;
        /** 主要食材 **/
        public String mainingredient = null;
        /** 描述 **/
        public String summary = null;
        /** 封面图 **/
        public String cover = null;

        /** 菜谱评论ID **/
        public String cid = null;
        /**
         * As in the note class, ccid, cuid, ntype and commentnote are left out of fix.
         */
        public String ccid = null;
        public String cuid = null;
        /** 菜谱评论 **/
        public String cmessage = null;

        public String pic = null;
        public String pic_w = null;
        public String pic_h = null;

        public String cpic = null;

        /** 评论/回复 内容 **/
        public String commentnote = null;

        /**
         * Applies the same "" defaulting as the note class to the recipe fields, fourteen in all;
         * after it, getRecipeMainingredient returns non-null.
         */
        public void fix() {
            if (null == this.uid) this.uid = "";
            if (null == this.username) this.username = "";
            if (null == this.recipeid) this.recipeid = "";
            if (null == this.authoruid) this.authoruid = "";
            if (null == this.mainingredient) this.mainingredient = "";
            if (null == this.recipename) this.recipename = "";
            if (null == this.cid) this.cid = "";
            if (null == this.cover) this.cover = "";
            if (null == this.summary) this.summary = "";
            if (null == this.cmessage) this.cmessage = "";
            if (null == this.cpic) this.cpic = "";
            if (null == this.pic) this.pic = "";
            if (null == this.pic_w) this.pic_w = "";
            if (null == this.pic_h) this.pic_h = "";
        }

        /**
         * 获取描述，为空时用主要食材
         *
         * @return
         */
        public String getRecipeMainingredient() {
            // For example, summary "" and mainingredient "egg, flour" give "egg, flour".
            if (StringUtils.isEmpty(this.summary)) {
                return this.mainingredient;
            } else {
                return this.summary;
            }
        }
    }

    /**
     * Requires non-empty id, uid, username and ctype. ctype must also occur as a substring of the
     * literal "pai,recipe", so "pai" and "recipe" both pass.
     */
    public boolean isEnable() {

        if (StringUtils.isEmpty(this.id)) {
            return false;
        }

        if (StringUtils.isEmpty(this.uid)) {
            return false;
        }

        if (StringUtils.isEmpty(this.username)) {
            return false;
        }

        if (StringUtils.isEmpty(this.ctype)) {
            return false;
        }

        if (!"pai,recipe".contains(this.ctype)) {
            return false;
        }

        return true;
    }

    /**
     * Fills the top-level strings with "", then makes sure both nested objects exist before
     * calling their own fix. A record that arrived with only a note payload therefore still has an
     * empty recipeinfo.
     */
    public void fix() {

        if (null == this.ctype) this.ctype = "";

        if (null == this.uid) this.uid = "";
        if (null == this.username) this.username = "";

        if (null == this.avatar) this.avatar = "";

        if (null == this.dateline) this.dateline = "";
        if (null == this.commentnote) this.commentnote = "";

        /**id */
        if (null == this.id) this.id = "";

        if (null == this.paiinfo) this.paiinfo = new NotifyAboutmeModlePai();
        this.paiinfo.fix();

        if (null == this.recipeinfo) this.recipeinfo = new NotifyAboutmeModleRecipe();
        this.recipeinfo.fix();
    }

    /**
     * 获取标题
     *
     * @return
     */
    public String getContentTitle() {
        // A recipe returns its raw recipename, while a note goes through getPaiTitle's fallback
        // chain.
        if (this.ctype.equals("pai")) {
            return this.paiinfo.getPaiTitle();
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.recipename;
        }

        return "";
    }

    /**
     * 获取描述信息
     *
     * @return
     */
    public String getContentMessage() {
        // A note uses getPaiMessage, which avoids repeating the title; a recipe uses summary,
        // falling back to mainingredient.
        if (this.ctype.equals("pai")) {
            return this.paiinfo.getPaiMessage();
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.getRecipeMainingredient();
        }

        return "";
    }

    /**
     * 获取作者uid
     *
     * @return
     */
    public String getContentAuthorUid() {
        // Returns the nested authoruid, not the top-level uid of this record.
        if (this.ctype.equals("pai")) {
            return this.paiinfo.authoruid;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.authoruid;
        }

        return "";
    }

    /**
     * 获取封面图
     *
     * @return
     */
    public String getContentCover() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.cover;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.cover;
        }

        return "";
    }

    /**
     * getPic, getCpic, getPic_h and getPic_w share one dispatch; after fix, the picture strings
     * are "" rather than null when the server omitted them.
     */
    public String getPic() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.pic;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.pic;
        }

        return "";
    }

    public String getCpic() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.cpic;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.cpic;
        }

        return "";
    }

    public String getPic_h() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.pic_h;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.pic_h;
        }

        return "";
    }

    public String getPic_w() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.pic_w;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.pic_w;
        }

        return "";
    }

    /**
     * 获取CID
     *
     * @return
     */
    public String getCid() {
        if (this.ctype.equals("pai")) {
            return this.paiinfo.cid;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.cid;
        }

        return "";
    }

    /**
     * 获取评论信息
     *
     * @return
     */
    public String getCmessage() {
        // Returns the nested cmessage; the top-level commentnote is a separate field that this
        // method never reads.
        if (this.ctype.equals("pai")) {
            return this.paiinfo.cmessage;
        } else if (this.ctype.equals("recipe")) {
            return this.recipeinfo.cmessage;
        }

        return "";
    }

    /**
     * Builds username plus a suffix chosen by ctype. An AbsoluteSizeSpan sized by
     * MscTools.dpToSp(context, 14) starts at username.length(), so only the suffix is resized. For
     * username "Ann" and ctype "pai", the text is "Ann 在笔记里@了你" and the span covers indices 3 to
     * 11. username must be non-null, which fix guarantees.
     */
    public SpannableString getTitle(Context context) {
        String asd = this.username;
        if (this.ctype.equals("pai")) {
            asd += " 在笔记里@了你";
        } else if (this.ctype.equals("recipe")) {
            asd += " 在菜谱里@了你";
        } else {
            // Any ctype other than the two known ones still gets the generic "@了你" suffix, unlike
            // the content getters, which return "".
            asd += " @了你";
        }
        SpannableString tongzhiNum = new SpannableString(asd);
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the suffix outside the
        // span.
        tongzhiNum.setSpan(new AbsoluteSizeSpan(MscTools.dpToSp(context, 14.0F)), this.username.length(), asd.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tongzhiNum;
    }
}
