/*
 * Holds one past lottery or trial round: product name, price, image, round id, type, number, state
 * and its start, end and creation times, all strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

// 幸运历史信息
public class LuckyHistoryData implements Serializable {

    public String cid;
    public String cprice; // 价格
    public String ctstarttime; // 开始时间
    public String ctendtime; // 结束时间
    public String cname;
    public String ctstate;
    public String ctid;
    public String cpicurl;
    public String cttype;
    public String ctnumber;
    public String ctdateline;
}
