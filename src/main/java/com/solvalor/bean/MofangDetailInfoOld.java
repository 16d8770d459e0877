/*
 * Holds a detail whose kinfo is a flat list of recipe entries, rather than the grouped list with
 * child items used by MofangDetailInfoNew.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 旧的详情
 * 
 */
public class MofangDetailInfoOld implements Serializable {
	public String mfid;
	public String title;
	public String summary;
	public String description;
	public String collnum;
	public String isfav;
	public String likenum;
	public String islike;
	public String viewnum;
	public String wapurl;
	public String quote;
	public String fcover;
	public String c180;
	public String subject;
	public String state;
	public String dateline;
	public String domain;

	/**
	 * Returns quote, or summary when quote is empty.
	 */
	public String getMsg() {
		return StringUtils.isEmpty(quote) ? summary : quote;
	}

	public ArrayList<MofangInfo_Recipe> kinfo;// 详情下面部分的列表

	/**
	 * Non-static inner class, so creating one needs an enclosing MofangDetailInfoOld instance.
	 */
	public class MofangInfo_Recipe implements Serializable {
		public String id;// 菜谱id
		public String title;// 菜谱名称
		public String cover;// 菜谱封面
		public String copyright;
		public String idtype;
		public String weight;
		public String mainingredient;
		public String dateline;
	}
}
