/*
 * Holds one recipe entry, covering both the plain and the collection layouts. Server fields are
 * public members, alongside underscore-prefixed local playback state. fix() fills each avatar
 * field from the other and replaces missing ids and reply counts with "-1". The counter helpers
 * keep collnum and likenum non-negative and render them as strings that are empty when not
 * positive. Several getters replace a null field with "" in place, and toJosn serializes the whole
 * object through fastjson.
 */
package com.valdadex.android.model;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

/**
 * 首页的菜谱是轮播图离散栏固定，其他是通用
 * 兼容朴素样式和合辑样式
 */
public class RecipeListModel implements Serializable {
	/** 本地数据，是否在播放 */
	public boolean			_isPlaying				= false;
	/** 修改播放状态用于界面ui之间的排列显示 */
	public boolean			_isPlayingStateChanged	= false;
	/** 视频播放总长度s */
	public int				_videoDuration			= 0;
	/** 视频播放进度计时 */
	public int				_videoDurationCount		= 0;
	
	public String			id;
	/** 子类型模板，作者id */
	public String			uid;
	/** 子类型模板，作者名字 */
	public String			username;
	/** 子类型模板，田间地头 */
	public String			subject;
	/** 子类型模板，标题 */
	public String			title;
	/** 类型模板，版权 */
	public String			copyright;
	/** 子类型模板，描述 */
	public String			digest;
	/** 子类型模板，中型图片 */
	public String			mpic;
	/** 子类型模板，标题温馨提醒 */
	public String			message;
	/** 子类型模板，主食材 */
	public String			mainingredient;
	/** 类型模板，封面绝对地址 */
	public String			cover;
	/** 类型模板，封面绝对地址，缩略图 */
	public String			mscover;
	/** 类型模板，封面绝对地址 */
	public String			fcover;
	
	/** 标示Cover图片的所属的服务器目录，为一短串字符串 */
	public String			path;
	/** 菜谱图片名称 */
	public String			picname;
	/** 菜谱的收藏数量 */
	public int				collnum;
	/** 菜谱的回复数量 */
	public String			replynum				= "0";
	/** 菜谱的阅读人数 */
	public String			viewnum;
	/** 菜谱的发布时间 */
	public String			dateline;
	/** 图片的移动版图片路径 */
	public String			mcover;
	/** 用户头像的200乘以200大小的路径 */
	public String			avatar_small;
	/** 用户头像的原路径 */
	public String			avatar;
	/** 该菜谱的赞数量 */
	public int				likenum;
	/** 菜谱是否赞过。1赞过 0未赞过 */
	public String			islike					= "0";
	/** 菜谱是否被收藏1收藏 0未收藏 */
	public String			isfav					= "0";
	/** WAP端的链接 */
	public String			wapurl;
	/** 审核状态，0未审核1审核 */
	public String			isshow;
	/** 所有步骤数量 */
	public String			recipenum				= "0";
	/** 长图标识，1长图，0短图 */
	public String			flag					= "";
	/** 距离 */
	public String			unote;
	/** 排名 */
	public String			note;
	/** 注意事项 */
	public String			weight;
	/** 视频数量0则无效 */
	public String r4;
	/** 更新时间 */
	public String edittime;
	/** 标记内容状态 */
	public String state;
	public String aspect;
	public String badge;
	public String sosopic;

	public String getEdittime() {
		return edittime == null ? "" : edittime;
	}
	
	/**
	 * 是否有效点击
	 */
	public boolean clickAble() {
		return true;
	}

	public String getFavCount() {
		// Zero or a negative count gives an empty string rather than "0".
		if (collnum <= 0) {
			return "";
		}
		return String.valueOf(collnum);
	}

	public String getZanCount() {
		if (likenum <= 0) {
			return "";
		}
		return String.valueOf(likenum);
	}
	
	/**
	 * 直接加减赞数量,需更细数量
	 */
	public void addZanNum(int count) {
		// Adds count and clamps at 0; any positive count leaves at least 1. Example: likenum 0
		// with count -1 gives -1, which is clamped to 0. likenum -3 with count 2 gives -1, then 0,
		// then 1 because count was positive.
		likenum += count;
		if (likenum < 0) {
			likenum = 0;
		}
		if (likenum <= 0 && count > 0) {
			likenum = 1;
		}
	}
	
	/**
	 * 直接加减收藏数量
	 * 
	 * @param count
	 */
	public void addFavNum(int count) {
		// Applies the same rule as addZanNum to collnum: a decrement never goes below 0, and an
		// increment never leaves 0.
		collnum += count;
		if (collnum < 0) {
			collnum = 0;
		}
		if (collnum <= 0 && count > 0) {
			collnum = 1;
		}
	}
	
	public String get_digest() {
		// Unlike getSubject, this replaces a null field in place, so digest is non-null after the
		// first call. getTitle, getUsername and getMainingredient do the same.
		if (digest == null) {
			digest = "";
		}
		return digest;
	}
	
	public RecipeListModel() {}
	
	/**
	 * Copies every listed value. state, edittime, aspect, badge, sosopic and the local playback
	 * fields keep their defaults.
	 */
	public RecipeListModel(String r4, String id, String uid, String username, String subject, String title, String copyright, String digest, String mpic,
			String message, String mainingredient, String cover, String mscover, String fcover, String path, String picname, int collnum, String replynum,
			String viewnum, String dateline, String mcover, String avatar_small, String avatar, int likenum, String islike, String isfav, String wapurl,
			String isshow, String recipenum, String flag, String unote, String note, String weight) {
		super();
		this.r4 = r4;
		this.id = id;
		this.uid = uid;
		this.username = username;
		this.subject = subject;
		this.title = title;
		this.copyright = copyright;
		this.digest = digest;
		this.mpic = mpic;
		this.message = message;
		this.mainingredient = mainingredient;
		this.cover = cover;
		this.mscover = mscover;
		this.fcover = fcover;
		this.path = path;
		this.picname = picname;
		this.collnum = collnum;
		this.replynum = replynum;
		this.viewnum = viewnum;
		this.dateline = dateline;
		this.mcover = mcover;
		this.avatar_small = avatar_small;
		this.avatar = avatar;
		this.likenum = likenum;
		this.islike = islike;
		this.isfav = isfav;
		this.wapurl = wapurl;
		this.isshow = isshow;
		this.recipenum = recipenum;
		this.flag = flag;
		this.unote = unote;
		this.note = note;
		this.weight = weight;
	}
	
	/**
	 * 处理过的json进行一层数据完整性处理
	 */
	public RecipeListModel fix() {
		// The avatar pair is filled in order: a blank avatar takes avatar_small first, then a
		// still-blank avatar_small takes avatar. Example: avatar "a.jpg" with avatar_small null
		// leaves both as "a.jpg"; if both are blank, they stay blank. The method returns this so
		// the call can be chained.
		if (StringUtil.isBlank(avatar)) {
			avatar = avatar_small;
		}
		
		if (StringUtil.isBlank(avatar_small)) {
			avatar_small = avatar;
		}
		
		if (id == null || id.equals("")) {
			id = "-1";
		}
		if (uid == null || uid.equals("")) {
			uid = "-1";
		}
		// replynum defaults to "0", but an explicit empty or null value becomes "-1" here.
		if (replynum == null || replynum.equals("")) {
			replynum = "-1";
		}

		return this;
	}


	public String getTitle() {
		if (title == null) {
			title = "";
		}
		return title;
	}

	public String getSubject() {
		return this.subject == null ? "" : this.subject;
	}

	public String getUsername() {
		if (username == null) {
			username = "";
		}
		return username;
	}

	public String getMainingredient() {
		if (mainingredient == null) {
			mainingredient = "";
		}
		return mainingredient;
	}

	/**
	 * 是否是收录菜单
	 */
	public boolean isDujia() {
		return copyright != null && copyright.equals("5");
	}

	public String getNote() {
		return note == null ? "" : note;
	}
	
	public String getUnote() {
		return unote == null ? "" : unote;
	}
	
	public String getWeight() {
		return weight == null ? "" : weight;
	}
	
	public String getState() {
		return state == null ? "" : state;
	}

	public boolean isshow() {
		return !(isshow != null && isshow.equals("1"));
	}
	
	public String toJosn() {
		return JSON.toJSONString(this);
	}
	
	public void updateIsShow() {
		// Toggles between "1" and "0". Null, or any value other than "1", becomes "1".
		if(isshow == null) {
			isshow = "1";
		}else {
			isshow = isshow.equals("1") ? "0" : "1";
		}
	}
	
	public boolean hasVideo(){
		// Uses the same r4 test as RecipeInfoModel.hasVideo: a positive parsed count means a video
		// exists.
		return StringUtil.parseIntOrDefault(r4, 0)>0;
	}
	
}
