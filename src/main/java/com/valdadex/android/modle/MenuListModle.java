/*
 * Represents one recipe in a list. Its counts are strings, except collnum, which addFavNum adjusts
 * locally and getFavCount formats for display. isFav reads the "1" flag, and toJosn serializes the
 * whole object with fastjson.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuListModle implements Serializable {

	/** 菜谱ID **/
	public String id = null;
	/** 菜谱名称 **/
	public String subject = null;
	/** 菜谱简介 **/
	public String message = null;
	/** 横屏大图4.5 **/
	public String mscover = null;
	/** 竖屏大图 3:4 **/
	public String mcover = null;
	/** 封面图（横图4:3） **/
	public String cover = null;
	/** 备注 **/
	public String descr = null;
	/** 大封面图片 **/
	public String pic = null;
	/** 菜谱上传者ID **/
	public String uid = null;
	/** 菜谱上传者昵称 **/
	public String username = null;
	/** 上传者头像地址 **/
	public String avatar = null;
	/** 菜谱上传时间戳 **/
	public String dateline = null;
	/** 浏览数 **/
	public String viewnum = null;
	/** 评论数 **/
	public String replynum = null;
	/** 收藏数 **/
	public int collnum = 0;
	/** 专辑菜谱数 **/
	public String recipecollcount = null;
	/** 所在专辑 **/
	public String innum = null;
	/** 状态 -1标示不能用 **/
	public String state = null;
	/** 后台定制页面 **/
	public String custom = null;

	public String stitle = null;
	public String top = null;
	public String lastactivity = null;
	public String lasttime = null;
	public String activity = null;
	public String spec = null;
	public String type = null;

	/** 是否收藏 1收藏 **/
	public String isFav = null;

	public String shareurl = null;

	public ArrayList<String> photolist = null;

	public boolean _isNotify = false;

	/**
	 * Adds value and clamps at zero, but a positive value always leaves at least 1. For example,
	 * collnum -3 plus 2 gives -1, which is clamped to 0 and then raised to 1; collnum 2 minus 5
	 * gives -3, which is clamped to 0.
	 */
	public void addFavNum(int value) {
		this.collnum += value;
		if (this.collnum < 0) this.collnum = 0;
		if (this.collnum <= 0 && value > 0) {
			this.collnum = 1;
		}
	}

	/**
	 * A count of zero or less is shown as empty text rather than 0.
	 */
	public String getFavCount() {
		if (this.collnum <= 0) return "";
		return String.valueOf(this.collnum);
	}

	public boolean isFav() {
		if (null != this.isFav && this.isFav.equals("1")) {
			return true;
		}
		return false;
	}

	public String toJosn() {
		return com.alibaba.fastjson.JSON.toJSONString(this);
	}
}
