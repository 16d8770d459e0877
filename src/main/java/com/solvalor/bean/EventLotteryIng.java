/*
 * Holds one lottery entry: item name, prices, images, gold amount, time window and rank, all
 * strings with no parsing.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class EventLotteryIng implements Serializable {
    public String timestate;
    public String gold; // 金币的数量
    public String pic500;
    public String pic180; // 图片地址

    public String cid;
    public String ctid;

    public String cname; // 名称
    public String ctstarttime; // 开始时间
    public String ctendtime; // 截止时间
    public String cprice;
    public String cpicurl; // 图片地址
    public String ctnumber;
    public String rank;
    public String kaijiang;
}
