/*
 * Holds a mall item's detail: main and extra image strings (csalvepic), gold amount, description,
 * rank and its start and end time strings.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MeilimallDetailInfo implements Serializable {

    public String cid;
    public String cname;
    public String cpicurl;
    public ArrayList<String> csalvepic;
    public String ctid;
    public String gold;
    public String ctnumber;
    public String ctdescr;
    public String recommend;
    public String rank;
    public String pic180;
    public String ctendtime; // 結束時間
    public String ctstarttime; // 開始時間

}
