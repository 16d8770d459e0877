/*
 * Holds the parsed detail of one post, plus three helpers: one formats its time and place, one
 * detects the featured flag and one names its type.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiDetailModel implements Serializable {

    public String id;        //话题ID
    public String hd_id;
    public String title;      //    话题标题
    public String uid;    //    "话题发表者UID"
    public String username;    //    "话题发表者用户名"
    public String avatar;        //话题发表者头像URL",

    public String cover;        //话题掠图URL",

    public String bigpic;//大图
    public String zhenid;
    public String subject;//简述
    public String message;//内容
    public String digest;//精华 1 2
    public String stick;//是否推荐: 0默认 1
    public String dateline;//时间
    public int collnum;//被收藏数
    public int likenum;//喜欢数
    public String replynum; //回复数
    public List<PaiDetailUrlModel> parserurl;
    public String shareurl;

    public String type;   //    "话题类型 0:收藏 1：体验 2：问答 3：投票"
    public String classify;
    public String mpic;
    public String seat;
    public String state;  //    "状态(0=>正常,1=>待审核)"
    public String partnum;
    public ArrayList<HashMap<String, String>> p800;
    public String diettime;
    public String steps;

    public String city;
    public String county;
    public String posttime;
    public String picheight;
    public String picwidth;

    public void fix() {

    }

    public String getDatelineAndCity() {
        // With an empty city the bare dateline is returned, and otherwise "dateline, city"; for
        // example, dateline "D" and city "Beijing" gives "D, Beijing".
        return StringUtil.isEmpty(city) ? dateline : dateline + ", " + city;
    }

    public boolean isJing() {
        // Only digest "2" counts as featured; "1", null and any other value do not.
        return digest != null && digest.equals("2");

    }

    public String typeName() {
        // Maps type 1, 2 and 3 to the labels for experience, question and vote. 0, null and
        // unknown values give an empty label.
        if (type == null) {
            return "";
        }
        if (type.equals("0")) {
            return "";
        }
        if (type.equals("1")) {
            return "体验";
        }
        if (type.equals("2")) {
            return "问答";
        }
        if (type.equals("3")) {
            return "投票";
        }
        return "";
    }

}
