/*
 * The list starts empty and is never null on a new instance, while both ad fields start null until
 * assigned.
 */
package com.solvalor.bean;

import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用来将数据源的bean对象和广告数据封装
 */
public class ItemDataInfo implements Serializable {

    public ArrayList<HomeRecipeGridData> list = new ArrayList<>();
    public NativeADDataRef tencentAd_data;

    public NativeResponse baiduAd_data; // 用百度所提供的广告反馈

}
