/*
 * Serializable detail view of one recipe, covering error fields, images, author, counters and
 * flags, ingredient lists and groups, tags, steps and nested price info. fix() runs over the
 * filled fields: it marks missing ids and counts with "-1" and logs each one, and replaces null
 * collections and some null text with empty values. After that, the ingredient getters never
 * return null.
 */
package com.solvalor.bean;

import android.util.Log;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipeDetailBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable across recompiles as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int error_code;
	public String error_descr;
	public String sharecover;
	/**
	 * Non-static inner class, so each image entry belongs to an enclosing RecipeDetailBean and is
	 * serialized with it.
	 */
	public class Title_Image implements Serializable {
		public String id;
		public String photoid;
		public String dateline;//	发布时间
		public String bigphoto;//	大图的url
		public String miniphoto;//	小图的url
		public String cover ;//	菜谱的封面
		public String mscover;//	详情图片封面
		public String mcover;
		public String pic;
		public String state;
		public String p800_pic ;
	}

	public String mainingredient;	//主料
	public String state;

	/**
	 * These three lists are private: they are read only through get_ingredient1 to
	 * get_ingredient3, and they are null until set or until fix() replaces them with empty lists.
	 */
	private ArrayList<HashMap<String, String>> ingredient1_new;	//新版主料
	private ArrayList<HashMap<String, String>> ingredient2_new;	//新版配料
	private ArrayList<HashMap<String, String>> ingredient3_new;	//新版调料
	/**
	 * Both maps start empty, and fix() creates them again if they have been set to null.
	 */
	public HashMap<String, String> pinyin1 = new HashMap<String,String>();		//主料	英文名称前缀
	public HashMap<String, String> pinyin2 = new HashMap<String,String>();		//配料	英文名称前缀

	/**
	 * Private flag read only through hasVideo().
	 */
	private String r4;// > 0 有视频

	/**
	 * True only when StringUtils.toInt of r4, called with 0 as its second argument, gives a value
	 * above 0.
	 */
	public boolean hasVideo() {
		return StringUtils.toInt(r4,0)  > 0;
	}

	public String level;	//	难度，为null时按空字符串处理
	public String levelid;	//	难度编号
	public String id;	//	菜谱id
	public String verycd;
	public String reportnum;
	public String tips;   //	小窍门
	public String cover ;	//	菜谱封面url	大图
	public String mscover;	//	菜谱封面url	缩略图
	public String uid;	//	用户id
	public String username;	//	用户名
	public String dateline;	//	发布时间
	public String message;	//	菜谱内容
	public String title;	//	菜谱标题
	public String subject;
	public String copyright;	//	版权字符串
	public String c640;	//	封面图的640后缀地址
	public String avatar;	//	用户头像
	public String during;	//	持续时间  为null时按空字符串处理
	public String duringid;
	public String collnum;	//	菜谱收藏数
	public String likenum;	//	喜欢数
	public String technics;	//	制作方法  为null时按空字符串处理
	public String cuisine;	//	菜系  为null时按空字符串处理
	public String cuisineid;	//	菜系id
	public String technicsid;
	public String fcover;//封面图的640后缀地址
	public Pai_ginfo ginfo;
	public String eventid;
	public String viewnum;
	public String thanksauthor;
	public String replynum;	//	回复数
	public String tvpic;	//	视频图片的url
	public String islike;	//	是否喜欢此菜谱

	public String isfav;	//	是否收藏过这个菜谱
	public int israting;	//	是否评价过该菜谱

	/**
	 * fix() does not touch ingredientgroups, so it may still be null afterwards.
	 */
	public RecipeDetailBeanIngredientgroups ingredientgroups;	  // 分组的用料

	public ArrayList<Title_Image> photoallpic;		// 图片列表

	public HashMap<String,String> cookers;

	public ArrayList<RecipeTags> tags;		// 标签列表


	/**
	 * steps starts as an empty list, and fix() does not check it again.
	 */
	public ArrayList<HashMap<String,String>> steps = new ArrayList<HashMap<String,String>>();

	public class Pai_ginfo implements Serializable {
		public String mprice;
		public String oprice;
		public String cprice;
		public String cname;
		public String cpicurl;
		public String slid;
		public String sitename;
		public String curl;
		public String cwapurl;

	 	public String taobaokeid;
	 	public  String cid;

		public String vipprice;

	}

	public class RecipeTags implements Serializable{
		public String id ;
		public String tagname;
		public String pinyin ;
	}


	public void fix() {
		// id is fixed first so the later log lines print "-1" instead of null. For example, id ""
		// with uid "77" gives id "-1" and logs "ID IS NULL uid:77".
		if (id == null || id.equals("")) {
			id = "-1";
			Log.e("RECIPE-DETAIL", "ID IS NULL uid:" + uid);
		}

		if (uid == null || uid.equals("")) {
			uid = "-1";
			Log.e("RECIPE-DETAIL", "UID IS NULL id:" + id);
		}

		// Missing counts become "-1" rather than "0", which keeps them apart from a real zero.
		if (collnum == null || collnum.equals("")) {
			collnum = "-1";
			Log.e("RECIPE-DETAIL", "COLLNUM IS INVALID id:" + id + " uid:" + uid);
		}

		if (likenum == null || likenum.equals("")) {
			likenum = "-1";
			Log.e("RECIPE-DETAIL", "LIKENUM IS INVALID id:" + id + " uid:" + uid);
		}

		if (replynum == null || replynum.equals("")) {
			replynum = "-1";
			Log.e("RECIPE-DETAIL", "REPLYNUM IS INVALID id:" + id + " uid:" + uid);
		}

		// Null collections become empty ones, so readers can iterate without null checks.
		if (photoallpic == null) {
			photoallpic = new ArrayList<Title_Image>();
		}

		if (pinyin1 == null) {
			pinyin1 = new HashMap<String, String>();
		}

		if (pinyin2 == null) {
			pinyin2 = new HashMap<String, String>();
		}

		if (ingredient1_new == null) {
			ingredient1_new = new ArrayList<HashMap<String, String>>();
		}

		if (ingredient2_new == null) {
			ingredient2_new = new ArrayList<HashMap<String, String>>();
		}

		if (ingredient3_new == null) {
			ingredient3_new = new ArrayList<HashMap<String, String>>();
		}

		// These four are replaced only when null; an empty string stays as it is.
		if (technics == null) {
			technics = "";
		}

		if (cuisine == null) {
			cuisine = "";
		}

		if (level == null) {
			level = "";
		}

		if (during == null) {
			during = "";
		}

	}


	/**
	 * Returns the field itself, not a copy, so changes to the returned list change this bean; the
	 * result is null until set or until fix() has run.
	 */
	public ArrayList<HashMap<String, String>> get_ingredient1() {
		return ingredient1_new;
	}

	public ArrayList<HashMap<String, String>> get_ingredient2() {
		return ingredient2_new;
	}

	public ArrayList<HashMap<String, String>> get_ingredient3() {
		return ingredient3_new;
	}

}
