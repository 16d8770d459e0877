/*
 * Holds one post in a list. Its counters are ints so the list can update them after a like,
 * favourite or comment. The add methods clamp the counts, the count getters show nothing for zero,
 * and the time getters append the city when one is present. getTagPositions finds spans between
 * pairs of '#' characters and keeps the result for the life of the object.
 */
package com.valdadex.android.model;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiListModel implements Serializable {

    public boolean _isNotify = false;

    public String id;

    public String subject;

    public String title;

    public String uid;

    public String username;

    public String city;

    public String bigpic;

    public String mpic;

    public String steps;

    public String dateline;

    public String diettime;//吃饭时间

    public String partnum;//参与数

    public String type;

    public String digest;//是否精华,1为是

    public String stick;//是否推荐,1为是

    public int collnum; //被收藏数

    public int likenum;//被赞数

    public int replynum;//评论数

    public String avatar;

    public String stepnum;

    //photo缺少小于200px宽的图片
    public ArrayList<HashMap<String, String>> photo;

    public String state2admin;

    public List<PaiDetailUrlModel> parserurl;
    /**
     * Transient, so Java serialization skips this field and a deserialized copy computes the tag
     * positions again.
     */
    private transient List<int[]> _cachedTagPositions;

    public PaiListModel() {
    }

    public PaiListModel(String id, String subject, String title, String uid, String username, String bigpic, String mpic, String steps, String dateline, String diettime, String partnum, String type, String digest, String stick, int collnum, int likenum, String replynum, String avatar, String stepnum, ArrayList<HashMap<String, String>> photo) {
        super();
        this.id = id;
        this.subject = subject;
        this.title = title;
        this.uid = uid;
        this.username = username;
        this.bigpic = bigpic;
        this.mpic = mpic;
        this.steps = steps;
        this.dateline = dateline;
        this.diettime = diettime;
        this.partnum = partnum;
        this.type = type;
        this.digest = digest;
        this.stick = stick;
        this.collnum = collnum;
        this.likenum = likenum;
        // replynum arrives as a string and is parsed with 0 as the fallback value.
        this.replynum = StringUtil.toInt(replynum, 0);
        this.avatar = avatar;
        this.stepnum = stepnum;
        this.photo = photo;
    }


    public String toJosn() {
        return JSON.toJSONString(this);
    }

    public String getDateline() {
        return dateline == null ? "" : dateline;
    }

    public String getDiettime() {
        return diettime == null ? "" : diettime;
    }

    public boolean isVote() {
        return type != null && type.equals("3");
    }

    public String getVoteNum() {
        if (partnum == null || partnum.equals("0")) {
            return "";
        } else {
            return partnum;
        }
    }

    public String getZanCount() {
        // A zero or negative count gives an empty string, so no number is shown; getFavCount and
        // getCommentNum follow the same rule.
        return likenum > 0 ? String.valueOf(likenum) : "";
    }

    public String getFavCount() {
        return collnum > 0 ? String.valueOf(collnum) : "";
    }


    public String getCommentNum() {
        return replynum > 0 ? String.valueOf(replynum) : "";
    }

    public String getDatelineAndCity() {
        // With an empty city the null-safe getDateline is used. Otherwise the raw dateline is
        // joined to the city with ", ".
        return StringUtil.isEmpty(city) ? getDateline() : dateline + ", " + city;
    }

    public String getDiettimeAndCity() {
        return StringUtil.isEmpty(city) ? getDiettime() : diettime + ", " + city;
    }

    public void addZanNum(int i) {
        // Adds i, clamps the result at 0 from below, then forces at least 1 whenever i is
        // positive. For example, 3 with i = -5 gives 0, and -5 with i = 1 ends at 1. addFavNum and
        // addCommentNum apply the same rule.
        likenum += i;
        if (likenum < 0) {
            likenum = 0;
        }
        if (likenum <= 0 && i > 0) {
            likenum = 1;
        }
    }

    public void addFavNum(int i) {
        collnum += i;
        if (collnum < 0) {
            collnum = 0;
        }
        if (collnum <= 0 && i > 0) {
            collnum = 1;
        }
    }

    public void addCommentNum(int i) {
        replynum += i;
        if (replynum < 0) {
            replynum = 0;
        }
        if (replynum <= 0 && i > 0) {
            replynum = 1;
        }
    }


    public List<int[]> getTagPositions(String str) {
        // The list is computed only once. Later calls return the cached list without reading str,
        // so the result always reflects the first string passed in.
        if (_cachedTagPositions != null) {
            return _cachedTagPositions;
        }

        _cachedTagPositions = new ArrayList<int[]>();
        // A string shorter than three characters cannot hold '#', some text and a closing '#', so
        // it gives an empty list.
        if (str == null || str.length() < 3) {
            return _cachedTagPositions;
        }

        int begin = -1;
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            // Each pair holds the indices of an opening '#' and a closing '#'. Two adjacent '#'
            // move the opening to the second one, and an unmatched last '#' is dropped. Example:
            // "##ab#" gives {1, 4}.
            if (c == '#') {
                if (begin < 0) {
                    begin = i;
                } else {
                    if (begin != i - 1) {
                        _cachedTagPositions.add(new int[]{begin, i});
                        begin = -1;
                    } else {
                        begin = i;
                    }
                }
            }
        }
        return _cachedTagPositions;
    }


}
