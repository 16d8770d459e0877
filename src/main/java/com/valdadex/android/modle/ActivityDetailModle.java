package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 活动详情的实体Modle
 */
public class ActivityDetailModle implements Serializable{

    /**
     * A non-static inner class, so each child holds a reference to its enclosing
     * ActivityDetailModle and is serialized with it.
     */
    public class ActivityDetailChildModle implements Serializable {

        public String id;//int 活动编号
        public String worktype;//		(int)	子类型 1 活动 2报名 3链接
        public String subject;//		(string)	子活动主题
        public String subtitle;//		(string)	子活动短标题
    }

    public String id;//(int)	活动ID
    public String classid;// (string)	当前频道
    public String subject;// (string)	频道中文
    public String subtitle;// (string)	短标题
    public String address;// (string )	活动地址
    public String isshowresult;//			是否显示结果
    public String descr;//  (string)	活动信息
    public String pic;//      (string)	活动缩略图
    public String wappic;
    public String drawurl;      //			抽奖地址：分享抽奖链接地址
    public String shareurl;//			(string)	分享地址
    public String joinnum;//			参加人数
    public long starttime;//(Long)	开始时间
    public long endtime;//			(Long)	结束时间
    /**
     * A number, 0 or 1, not a string like isshowresult.
     */
    public long end;//			(Long)	活动是否结束	0否/1是
    public List<ActivityDetailChildModle> eventchindinfo; //		(type array)	子活动列表

    /** 是否显示结果 */
    public boolean isshowresult(){
        // Only "1" is true; null or any other value gives false.
        return isshowresult == null ? false : isshowresult.equals("1");
    }
}
