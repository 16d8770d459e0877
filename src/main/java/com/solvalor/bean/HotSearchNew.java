/*
 * Holds one hot search term and its type string.
 */
package com.solvalor.bean;

import java.io.Serializable;

/** 搜索热词 */
public class HotSearchNew implements Serializable {

    public String key; // 关键词
    public String type; // 类型

}
