/*
 * Holds one topic post: its author, counts, cover and image sizes, plus nested product info in
 * Pai_ginfo and photo URL lists in PaiInfoPhoto. islike and isfav default to "0". isLike also asks
 * MSCApp.isLiked for this id, so a true answer there counts as liked even when islike is not "1".
 * isFav reads only its own field.
 */
package com.solvalor.bean;

import android.content.Context;

import com.solvalor.core.MSCApp;

import java.io.Serializable;
import java.util.ArrayList;

public class PaiDetailsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String uid;
	public String username;
	public String title;
	public String subject;
	public long dateline;
	public String replynum;
	public String classify;
	public String likenum;
	public String collnum;
	public String avatar;
	public String cover;
	public String digest;
	public String state;
	public String stick;
	public String type;

	public String steps;

	public String coverwidth;
	public String coverheight;

	public String seat;
	public String hd_id;

	public String classifyname;

	public String islike = "0";
	public String isfav = "0";

	public String city;
	public String county;

	public ArrayList<Object> tips;

	public Pai_ginfo ginfo;

	public PaiInfoPhoto photo;

	public String bigpic;

	public String picwidth;
	public String picheight;

	/**
	 * Types 1, 2 and 3 map to a label ending in a middle dot, meant to sit in front of other text.
	 * Null, "0" and any other code give "".
	 */
	public String typeName() {

		/**
		 * 话题类型：1、体验；2、问答；3、投票
		 */

		if (type == null) {
			return "";
		} else if (type.equals("0")) {
			return "";
		} else if (type.equals("1")) {
			return "体验・";
		} else if (type.equals("2")) {
			return "问答・";
		} else if (type.equals("3")) {
			return "投票・";
		} else {
			return "";
		}

	}

	/*
	 * 判断是否 喜欢
	 */
	public boolean isLike(Context c) {

		// The field is checked first, and MSCApp is queried only when islike is not "1".
		if (islike != null && islike.equals("1")) {
			return true;
		}

		if (MSCApp.isLiked(c, id) == true) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 判断是否收藏
	 */

	public boolean isFav() {

		// Unlike isLike, no app-level state is consulted here.
		if (isfav != null && isfav.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Pai_ginfo and PaiInfoPhoto are inner, non-static classes, so each instance holds a reference
	 * to its enclosing PaiDetailsInfo, which is Serializable too.
	 */
	public class Pai_ginfo implements Serializable {
		public String cpicurl;
		public String taobaokeid;
		public String mprice;
		public String oprice;
		public String cwapurl;
		public String curl;
		public String cname;
		public String cid;
		public String vipprice;
		public String sitename;
		public String slid;
		public String cprice;

	}

	public class PaiInfoPhoto implements Serializable {

		private static final long serialVersionUID = 1L;
		public ArrayList<String> p800;
		public ArrayList<String> c180;

		/**
		 * Both lists start empty rather than null.
		 */
		public PaiInfoPhoto() {

			super();

			this.p800 = new ArrayList<String>();
			this.c180 = new ArrayList<String>();

		}
	}

}
