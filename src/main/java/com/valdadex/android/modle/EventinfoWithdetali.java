package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

/**
 * 活动详情
 */
public class EventinfoWithdetali implements Serializable {

    public String id; //(int)	当前活动的ID
    public String parentid; //(int)	父活动ID,如果本事件当前活动id为0时，则跳到该ID所属活动当前子活动
    public String parentsubject; //(string)	父活动标题;当前活动为父活动时展现
    public String subject; //(string)	当前活动标题
    public String subtitle; //(string)	当前活动子标题
    public String descr; //(string)	当前活动内容
    public String address; //(string)	当前活动地址
    public String classid; //(string)	当前活动频道
    public String pic; //(string)	当前活动图片
    public String appurl; //(string)	分享地址
    public String wappic; //(string)	分享地址
    public String drawurl;
    public String begin;
    public String end;
    public String startime;
    public String starttime; //(string)	当前活动开始时间
    public String endtime; //(string)	当前活动结束时间
    public String worktype; //(int)	当前活动类型(1为活动，2为报名,3为子活动)
    public String note; //String	当前活动描述
    public String isshowresult; //(int)	当前活动是否显示结果(0 不显示)
    public String isend; //(int)	当前活动是否已结束，"1"为已结束
    public String headmapset; //(string)	当前活动头图地址

    public String getParentId(){
        // Falls back to this activity's own id when parentid is null or empty.
        return StringUtils.isEmpty(parentid) ? id : parentid;
    }
    public String getParentsubject(){
        // Falls back to this activity's own subject when parentsubject is null or empty.
        return StringUtils.isEmpty(parentsubject) ? subject : parentsubject;
    }

    public boolean isend(){
        // Only "1" means ended; null or any other value gives false.
        return isend == null ? false : isend.equals("1");
    }
}
