/*
 * Holds a product trial or lottery detail: product fields at the top level, lottery numbers in
 * lotteryinfo, and two campaign records, shiyong and gou, that share the LuckyDetailData_Gou type.
 * Both nested types are inner classes, and nothing here sets defaults, so any of these objects may
 * be null.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class LuckyDetailData implements Serializable {

    public LuckyDetailData_lotteryinfo lotteryinfo;
    public LuckyDetailData_Gou shiyong;
    public LuckyDetailData_Gou gou;

    public String istrial;
    public String pic180;
    public String cprice; // 商品价格
    public String applynum; // 申请试用人数
    public String cid; // 商品id
    public String cname; // 商品名称
    public String slname;
    public String curl; // 地址
    public String cwapurl; // 商品H5地址
    public String taobaokeid; // 淘宝客ID
    public String ctnum;
    public String sxluckdraw;
    public String endtime;

    /**
     * Each campaign record carries its own status flags, time window, applicant count and text
     * sections, plus year, month and day as separate strings.
     */
    public class LuckyDetailData_Gou implements Serializable {

        public String css;
        public String isEnd;
        public String isAward;
        public String hdstatus;
        public String rank;
        public String istrial;

        public String cttype;
        public String ctendtime; // 结束时间
        public String ctstarttime; // 开始时间
        public String ctpic;
        public String ctnumber;
        public String applynum; // 申请人数
        public String ctdescr;
        public String ctwinlist;
        public String ctid;
        public String newendtime;

        public String problem;
        public String trialprocess; // 试用流程
        public String ctreason;

        public String year;
        public String month;
        public String day;
    }

    /**
     * Lottery count, number list and making value, all kept as strings.
     */
    public class LuckyDetailData_lotteryinfo implements Serializable {

        public String lotterycount;
        public String lotterynumberlist;
        public String making;
    }
}
