/*
 * One Mofang list entry; addFavNum adjusts collnum locally, getFavCount formats it, and toJosn
 * serializes the entry with fastjson.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class MofangListModle implements Serializable {

	/** id **/
	public String mfid = null;
	/** 标题 **/
	public String title = null;
	/** 简介 **/
	public String summary = null;
	/** 封面图 **/
	public String fcover = null;
	/** 话题ID */
	public String subject = null;
	/** 收藏数 **/
	public int collnum = 0;
	/** 跳转链接 **/
	public String inappurl = null;

	/** 横幅图 */
	public String bannerpic = null;
	/** play: 播放按钮、unknown :暂不知道,以下定义可扩展 */
	public String bannertype = null;

	public boolean _isNotify = false;

	/**
	 * Follows the same rule as MenuListModle.addFavNum: clamp at zero, but a positive value leaves
	 * at least 1. For example, -2 plus 1 gives -1, then 0, then 1.
	 */
	public void addFavNum(int value) {
		this.collnum += value;
		if (this.collnum < 0) this.collnum = 0;
		if (this.collnum <= 0 && value > 0) {
			this.collnum = 1;
		}
	}

	public String getFavCount() {
		if (this.collnum <= 0) return "";
		return String.valueOf(this.collnum);
	}

	public String toJosn() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}


}
