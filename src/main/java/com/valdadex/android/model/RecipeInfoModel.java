/*
 * Carries a full recipe detail as public fields, with nested tag and photo types. fix() normalizes
 * the data: it gives missing ids the value "-1", makes photoallpic and tags non-null, ensures one
 * photo is marked as the cover, and turns null labels into empty strings. getFirstTagName and
 * hasVideo read those fields. isFav and isZan also consult LocalInteractionCache, keyed by id.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;
import cache.LocalInteractionCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecipeInfoModel implements Serializable {
	public String							subject;
	public String							message;
	public String							id;
	public String							uid;
	public String							level;																					 /** 灶位，高中低 */
	public String							levelid;
	public String							during;																					 /** 时间 */
	public String							duringid;
	public String							cuisine;																				 /** 口味 */
	public String							cuisineid;
	public String							technics;																				 /** 工艺 */
	public String							technicsid;
	public HashMap<String, String>			cookers;																				 // 工具
	public ArrayList<HashMap<String, String>>steps					= new ArrayList<HashMap<String, String>>();						 // 步骤
	public RecipeInfoIngredientGroups		ingredientgroups;																		 // 配料
	public String							mainingredient;																			 /** 主食材 */
	public String							tips;																					 /** 小窍门 */
	public String							dateline;																				 /** 时间 */
	public ArrayList<RecipeTags>			tags;																					 // 标签库
	public ArrayList<Title_Image>			photoallpic;																			 // 子类型模板，一图多文大多数情况下为所有图片
	public String							showtype;
	public String							username;																				 /** 具体用户名 */
	public String							avatar;																					 /** 用户头像，接口地址 */
	public String							state;																					 /** 封面 */
	public String							c640;
	public List<PaiDetailUrlModel>			parserurl;																				 /** 图片资源 */
	public String							shareurl;
	public String							copyright;																				 /** 特别出品 */
	public String							basefood;																				 /** 基础食材 */
	public String							mainfood;																				 /** 主食 */
	public String							mainfoodid;
	public String							isfav;
	public String							eventid;																				 /** 活动id */
	public String							r4;																						 /** 视频数量 */
	
	public void fix() {
		if (id == null || id.equals("")) {
			id = "-1";
		}
		if (uid == null || uid.equals("")) {
			uid = "-1";
		}
		if (photoallpic == null) {
			photoallpic = new ArrayList<RecipeInfoModel.Title_Image>();
		} else if (photoallpic.size() > 0) {
			boolean isHavePic = false;
			for (Title_Image titleImage : photoallpic) {
				if (titleImage.getState().equals("1")) {
					isHavePic = true;
					break;
				}
			}
			
			if (!isHavePic) {
				photoallpic.get(0).state = "1";
			}
		}
		
		if (tags == null) {
			tags = new ArrayList<RecipeInfoModel.RecipeTags>();
		}
		// Null labels become "", so later reads of these labels see an empty string rather than
		// null. mainfood and mainfoodid get the same treatment below.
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
		if (basefood == null) {
			basefood = "";
		}
		if (mainfood == null) {
			mainfood = "";
		}
		if (mainfoodid == null) {
			mainfoodid = "";
		}
	}
	
	/**
	 * 获取第一个标签
	 */
	public String getFirstTagName() {
		// Returns the first non-blank tagname. When no tag has one, it falls back to level, then
		// during, cuisine and technics, and finally "". Example: with no tags, level "" and during
		// "10分钟", the result is "10分钟".
		if (tags != null && tags.size() > 0) {
			for (RecipeTags recipeTags : tags) {
				if (recipeTags != null && !StringUtil.isBlank(recipeTags.tagname)) {
					return recipeTags.tagname;
				}
			}
		}
		if (!StringUtil.isBlank(level)) {
			return level;
		}
		if (!StringUtil.isBlank(during)) {
			return during;
		}
		if (!StringUtil.isBlank(cuisine)) {
			return cuisine;
		}
		if (!StringUtil.isBlank(technics)) {
			return technics;
		}
		return "";
	}
	
	public boolean hasVideo(){
		// r4 holds the video count and is parsed through StringUtil.parseIntOrDefault with 0 as
		// the default. Only a result above 0 means a video exists.
		return StringUtil.parseIntOrDefault(r4, 0)>0;
	}
	
	
	
	/** 是否已收藏 */
	public boolean isFav() {
		// True when the server flag isfav is "1" or when LocalInteractionCache has id recorded as
		// a favourite. A cached favourite therefore shows even while isfav is still "0".
		return (isfav != null && isfav.equals("1")) || LocalInteractionCache.isFavCached(id);
	}
	
	/** 是否已赞 */
	public boolean isZan() {
		// The like state comes only from LocalInteractionCache by id; no server field is read.
		return LocalInteractionCache.isZanCached(id);
	}
	
	public class RecipeTags implements Serializable {
		public String	id;
		public String	tagname;
		public String	pinyin;
	}
	
	public class Title_Image implements Serializable {
		public String	id;
		/** 简写描述，描述小文本 */
		public String	photoid;
		/** 图片创建时间 */
		public String	dateline;
		/** 图片本体，原图地址 */
		public String	bigphoto;
		/** 图片是否为封面 */
		public String	state;
		/**
		 * Maps null to "", so fix() can compare the state with "1" without a null check.
		 */
		public String getState() {
			return state == null ? "" : state;
		}
		/** 图片高度，宽度宽高比 */
		public String	pic_h;
		public String	pic_w;
	}
	
	public String title;
}
