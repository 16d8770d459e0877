/*
 * Holds a header (info) and a list of item models (infoin); each item carries raw string fields
 * plus small accessors that turn them into flags or display text. Several getters replace a null
 * field with an empty string in place, so reading that field directly after the getter sees the
 * normalised value. fix() fills a missing avatar from the other avatar field and sets an empty id,
 * uid or replynum to "-1". Both nested classes are inner classes, so each instance holds a
 * reference to its enclosing model.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MofangKankanModel implements Serializable
{
    public MofangKanKanInfoModel info;
    public List<MofangKanKanInfoinItemModel> infoin;

    public class MofangKanKanInfoModel implements Serializable
    {
        public String subject;
        public String message;
        public String subtype;
    }

    public class MofangKanKanInfoinItemModel implements Serializable
    {
        public String cover;
        public String mscover;
        public String mcover;
        public String title;
        public String subject;
        public String message;
        public String note;
        public String stick;
        public String flag = "";

        public String id;
        public String uid;
        public String type;
        public String mainingredient;
        public String avatar_small;
        public String avatar;
        public String isshow;
        public String replynum;
        public String mpic;

        public boolean isDujia()
        {
            return this.copyright != null && this.copyright.equals("5");
        }

        public boolean isZan()
        {
            return true;
        }

        public boolean isVote()
        {
            // Matches the same type code that typeName labels as a vote.
            return this.type != null && this.type.equals("3");
        }

        public String typeName()
        {
            // Maps type codes to labels. Null, "0" and any unknown code give an empty string; for
            // example, "2" gives the Q&A label.
            if (this.type == null) return "";
            else if (this.type.equals("0")) return "";
            else if (this.type.equals("1")) return "体验";
            else if (this.type.equals("2")) return "问答";
            else if (this.type.equals("3")) return "投票";
            return "";
        }

        public void fix()
        {
            // 头像
            if (StringUtil.isEmpty(avatar)) avatar = avatar_small;
            // Whichever avatar is present is copied into the empty one. For example, avatar "" and
            // avatar_small "a.jpg" both end up as "a.jpg".
            if (StringUtil.isEmpty(avatar_small)) avatar_small = avatar;
            // ID，UID，回复数
            if (id == null || id.equals("")) id = "-1";
            if (uid == null || uid.equals("")) uid = "-1";
            if (replynum == null || replynum.equals("")) replynum = "-1";
        }

        public void updateIsShow()
        {
            if (this.isshow == null)
            {
                this.isshow = "1";
            }
            else
            {
                // Toggles between "1" and "0". Null, or any value other than "1", moves to "1".
                this.isshow = this.isshow.equals("1") ? "0" : "1";
            }
        }

        public boolean isshow()
        {
            if (this.isshow == null) return true;
            // Reads the flag inverted: null or anything other than "1" means shown, so each
            // updateIsShow call flips this result.
            return !this.isshow.equals("1");
        }

        public String getTitle()
        {
            if (title == null) title = "";
            return title;
        }

        public String getUsername()
        {
            if (username == null) username = "";
            return username;
        }

        public String digest;

        public String get_digest()
        {
            if (digest == null) digest = "";
            return digest;
        }

        public String partnum;
        public ArrayList<HashMap<String, String>> c320;
        public int collnum;
        public String fcover;

        public String recipenum = "0";

        public String bigpic;

        public String wapurl;
        public String weight;

        public String getCommentNum()
        {
            // Null and "0" both give an empty string, so a zero count is not displayed; any other
            // value, including "", is returned as is.
            return replynum != null && !replynum.equals("0") ? this.replynum : "";
        }

        public String getVoteNum()
        {
            return "";
        }

        public String getMainingredient()
        {
            if (mainingredient == null) mainingredient = "";
            return mainingredient;
        }

        public boolean clickAble()
        {
            return true;
        }

        public String username;
        public String stepnum;
        public String path;
        public String copyright;
        public String viewnum;
        public String r4;
        public String dateline;
        public ArrayList<HashMap<String, String>> p500GIF;
        public int likenum;
        public String unote;
        public ArrayList<HashMap<String, String>> p800;
        public String diettime;
        /**
         * isfav and islike default to "0" rather than null.
         */
        public String isfav = "0";
        public String picname;
        public String steps;
        public String islike = "0";

        public boolean hasVideo()
        {
            // StringUtil.toInt is given 0 as its fallback, so whenever it falls back the result is
            // false; only a positive r4 means a video.
            return StringUtil.toInt(r4, 0) > 0;
        }
    }
}
