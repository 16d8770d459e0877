/*
 * Holds one list item. fix() passes the three counters through StringUtils.normalizeNumber and
 * defaults missing like and favourite flags to "0".
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class MofangItemData implements Serializable {
	public String mfid;
	public String subject;
	public String summary;
	public String pic180;
	public String mpic;
	public String domain;
	public String kid;
	public String aid;
	public String state;
	public String dateline;
	public String likenum;
	public String viewnum;
	public String collnum;
	public String fcover;
	public String islike;// 是否已点赞
	public String isfav;// 是否已收藏
	public String inappurl;// 需要执行的app操作

	public void fix() {
		likenum = StringUtils.normalizeNumber(likenum);
		viewnum = StringUtils.normalizeNumber(viewnum);
		collnum = StringUtils.normalizeNumber(collnum);
		// Only null is replaced here, so an empty string stays empty, unlike the classes that test
		// with StringUtils.isEmpty.
		if (islike == null) {
			islike = "0";
		}
		if (isfav == null) {
			isfav = "0";
		}
	}

}
