/*
 * Plain data holder for one list entry, with no methods and no defaults applied.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 魔方数据项
 * 
 */
public class MofangList implements Serializable {
	public String mfid;
	public String bannerpic;
	public String subject;
	public String kid;
	public String aid;
	public String state;
	public String dateline;
	public String bannertype;
	public String likenum;
	public String collnum;
	public String fcover;
	public String islike;// 是否已点赞
	public String isfav;// 是否已收藏
	public String inappurl;// 需要执行的app操作
	public String pcurl;// pc网页版地址

	public String summary;
	public String domain;
	public String quote;

	/**
	 * Declared as Object, so any value can be stored here, and readers must check its type before
	 * casting.
	 */
	public Object data;
}
