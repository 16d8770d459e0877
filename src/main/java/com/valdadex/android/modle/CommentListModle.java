/*
 * Serializable comment record that combines server fields with local-only upload state such as a
 * picture path and progress counters. Its getters turn nullable string fields into values a view
 * can show directly: an empty string for missing state or zero likes, a boolean for the liked
 * flag, and a combined floor-and-time label.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListModle implements Serializable {

    public String id;// (string)评论ID
    public String local_state; // 本地状态

    public String message;
    public String floors;
    public String cid;
    public String ccid;
    public String pic;
    public String picwidth;
    public String picheight;
    public String c180;

    public String cpic; //  当前评论图片
    public String cuname; // 回复人
    public String cuid; // 回复人UID
    public String cmessage; // 回复的信息
    public String authorid;// (string)评论人ID
    public String author; // 账号
    public String avatar; //头像
    public String dateline;
    public String iszan;// 当前用户对此评论是否赞过 1为赞过，其他为未点赞
    public String dingnum;// (string)赞数目
    public String idtype;
   /**评论相关用户*/
    public ArrayList<AboutuserData> aboutusers;

    // 本地使用的
    public String local_picPath;
    public String local_aliPath;
    public long local_progress_curr;
    public long local_progress_total;



    public String getLocal_state(){
        return local_state == null ? "" : local_state;
    }

    /** 获取赞的数量，为空或0时返回“” */
    public String getZanNum(){
        // A null count or "0" yields an empty string so no number is shown; any other value passes
        // through unchanged.
        return dingnum == null || dingnum.equals("0") ?  "" : dingnum;
    }

    public boolean isZan(){
        // Only the exact string "1" counts as liked; null or any other value gives false.
        return iszan == null ? false : iszan.equals("1");
    }

    public String getFloorAndTime(){
        // floors is left out when StringUtils.isEmpty reports it empty or it is the literal text
        // "null"; e.g. floors "3" and dateline "10:20" give "3#   10:20". dateline itself is
        // returned as is.
        if(!StringUtils.isEmpty(floors) && !floors.equals("null")){
            return floors + "#   " + dateline;
        }
        return dateline;
    }
}
