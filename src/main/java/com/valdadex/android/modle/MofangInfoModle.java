/*
 * Holds one Mofang topic's display strings; getMsg prefers the author quote over the summary, and
 * getBannertype never returns null.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class MofangInfoModle implements Serializable {

	public String mfid = null;

	/** 图片 */
	public String fcover = null;
	public String tvpic = null;

	/** 作者语 */
	public String quote = null;

	/** 话题 */
	public String subject = null;
	/** 话题描述 */
	public String summary = null;
	/** 收藏 */
	public String collnum = null;
	/** 分享 */
	public String shareurl = null;
	/** 横幅图 */
	public String bannerpic = null;
	/** play: 播放按钮、unknown :暂不知道,以下定义可扩展 */
	public String bannertype = null;

	/**
	 * Returns summary, which may itself be null, when StringUtils.isEmpty reports quote as empty.
	 */
	public String getMsg() {
		if (StringUtils.isEmpty(quote)) return summary;
		return quote;
	}

	/**
	 * Stores the "" default in the field before returning it.
	 */
	public String getBannertype() {
		if (null == bannertype) this.bannertype = "";
		return bannertype;
	}

}
