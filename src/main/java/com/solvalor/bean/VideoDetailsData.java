/*
 * Holds the details of one video, including its counters and the current user's favourite and like
 * flags.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class VideoDetailsData implements Serializable {

	public String vid;
	public String uid;
	public String username;
	public String title;
	public String avatar;
	public String state;
	public String message;
	public String backnote;
	public String id;
	public String type;
	public String siteid;
	public String subject;
	public String facepic;
	public String link;
	public String copyright;
	public String dateline;
	public String playnum;
	public String likenum;
	public String favnum;
	public String sitename;
	public String special;
	public String isfav;// 是否收藏 1收藏，0未收藏
	public String islike;// 是否喜欢 1喜欢，0未喜欢

	/**
	 * Defaults isfav and islike to "0" (not favourited, not liked) when missing, so comparisons
	 * with "1" or "0" always find a value. Other fields are left unchanged.
	 */
	public void fix() {
		if (isfav == null) {
			isfav = "0";
		}
		if (islike == null) {
			islike = "0";
		}
	}
}
