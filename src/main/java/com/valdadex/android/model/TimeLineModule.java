/*
 * Represents one timeline item whose type decides where a tap leads. Each onItemClick overload
 * routes by type: known types open a detail or list screen using subid, inappurl or remark. Any
 * other type opens url, through a system VIEW intent when openin is "1" or inside WebActivity
 * otherwise. The fragment overload uses startFromFragment for mofang, collect, pai and recipe. The
 * counter helpers keep commentCount, favCount and zanCount non-negative and show zero as an empty
 * string.
 */
package com.valdadex.android.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.ArticleDetailActivity;
import com.valdadex.android.activity.ArticleListActivity;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.PaiDetailsActivity;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/** Home-10.明日菜单内套模式 */
public class TimeLineModule implements Serializable {
	/** 视频数量0则无效 */
	public String r4;
	/** Home-10.相关菜谱id */
	public String				subid;
	/** 只用于排序，来自模板上的排序用数字，0-+∞ */
	public String				weight;
	public String				shownum;
	/** Home-10.菜谱封面图 */
	public String				pic;
	/** Home-10.菜谱名称 */
	public String				desc;
	public String				description;
	/** Home-10.子属于哪个模板 */
	public String				templetid;
	/** 当前数据类型 */
	public String type;
	/** 实时动态时间 */
	public String				dateline;
	/** 实时动态发送者头像 */
	public String				pic640;
	public String				sendtime;
	/** 实时动态发送者名字 */
	public String				username;
	/** 实时动态发送者Id */
	public String				uid;
	/** 播放状态，暂用于视频 */
	public boolean				_isPlaying					= false;
	/** 修改播放状态，暂用于视频 */
	public boolean				_isPlayingStateChanged		= false;
	/** 视频播放总长度s */
	public int					_videoDuration				= 0;

	/** 是否已经添加，如果已添加，则删除 */
	public boolean				_isNotify				= false;
	/** 是否能删除 */
	public boolean canDelete = false;
	
	public String getCommentCount() {
		// Zero or a negative count shows as an empty string rather than "0". getFavCount and
		// getZanCount follow the same rule.
		if (commentCount <= 0) {
			return "";
		}
		return String.valueOf(commentCount);
	}

	public String getFavCount() {
		if (favCount <= 0) {
			return "";
		}
		return String.valueOf(favCount);
	}

	public String getZanCount() {
		if (zanCount <= 0) {
			return "";
		}
		return String.valueOf(zanCount);
	}
	
	/**
	 * 直接加减评论数量
	 * 
	 * @param count
	 */
	public void addCommentNum(int count) {
		// Adds count and clamps at 0; a positive count always leaves at least 1. Example:
		// commentCount 0 with count -2 gives 0, and commentCount -1 with count 1 gives 0, then 1.
		// addZanNum and addFavNum apply the same rule.
		commentCount += count;
		if (commentCount < 0) {
			commentCount = 0;
		}
		if (commentCount <= 0 && count > 0) {
			commentCount = 1;
		}
	}
	
	/**
	 * 直接加减赞数量,需更细数量
	 */
	public void addZanNum(int count) {
		zanCount += count;
		if (zanCount < 0) {
			zanCount = 0;
		}
		if (zanCount <= 0 && count > 0) {
			zanCount = 1;
		}
	}
	
	/**
	 * 直接加减收藏数量
	 * 
	 * @param count
	 */
	public void addFavNum(int count) {
		favCount += count;
		if (favCount < 0) {
			favCount = 0;
		}
		if (favCount <= 0 && count > 0) {
			favCount = 1;
		}
	}

	public boolean hasVideo(){
		// Video presence comes from r4 parsed with a default of 0; only a positive number counts.
		return StringUtil.parseIntOrDefault(r4, 0)>0;
	}
	
	public String	aspect;
	public String	collnum;
	public String	author;
	public String	badge;
	public String	fulltitle;
	/**
	 * These int counters are separate from the string collnum above. The add and get helpers work
	 * only on the ints.
	 */
	public int		commentCount;
	public int		favCount;
	public int		zanCount;
	public String	url;
	public String	subject;
	public String	cover;
	public String	adid;
	public String	inappurl;
	public String	openin;
	public String	remark;


	public ArrayList<String>	picset;

	public void onItemClick(Activity activity) {
		if (activity == null) {
			return;
		}
		// For article, a blank subid opens the article list with argument 0; otherwise the detail
		// screen for subid opens.
		if ("article".equals(type)) {
			if (StringUtil.isBlank(subid)) {
				ArticleListActivity.start(activity,0);
			} else {
				ArticleDetailActivity.start(activity,subid);
			}
		} else if ("mofang".equals(type)) {
			// For mofang, a non-blank inappurl wins and opens in WebActivity. Only when it is
			// blank does subid open the detail screen.
			if (StringUtil.isBlank(inappurl)) {
				MofangDetailsActivity.start(activity,subid);
			} else {
				WebActivity.start(activity,inappurl);
			}
		} else if ("collect".equals(type)) {
			MenuDetailsActivity.start(activity,subid);
		} else if ("pai".equals(type)) {
			PaiDetailsActivity.start(activity,subid);
		} else if ("recipe".equals(type)) {
			RecipeDetailsActivity.start(activity,subid);
		} else if ("event".equals(type)) {
			ActivityDetailsActivity.start(activity,subid);
		} else if ("supertag".equals(type)) {
			// supertag passes remark, not subid, to the tag list.
			PaiListByTag.start(activity,remark);
		}else {
			// Any other type, including null, falls back to url. openin "1" hands url to the
			// system VIEW intent; any other openin value opens it in WebActivity.
			if (openin != null && openin.equals("1")) {
				Intent intent= new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			}else {
				WebActivity.start(activity, url);
			}
		}
	}


	/**
	 * Uses the same routing as the Activity overload. mofang, collect, pai and recipe go through
	 * startFromFragment, and the remaining targets use fragment.getActivity(). The VIEW intent is
	 * started by the fragment itself.
	 */
	public void onItemClick(MscBaseFragment fragment) {
		if (fragment == null) {
			return;
		}
		if ("article".equals(type)) {
			boolean isSubidBlank = StringUtil.isBlank(subid);
			FragmentActivity activity = fragment.getActivity();
			if (isSubidBlank) {
				ArticleListActivity.start(activity,0);
			} else {
				ArticleDetailActivity.start(activity,subid);
			}
		} else if ("mofang".equals(type)) {
			if (StringUtil.isBlank(inappurl)) {
				MofangDetailsActivity.startFromFragment(fragment, subid);
			} else {
				WebActivity.start(fragment.getActivity(),inappurl);
			}
		} else if ("collect".equals(type)) {
			MenuDetailsActivity.startFromFragment(fragment, subid);
		} else if ("pai".equals(type)) {
			PaiDetailsActivity.startFromFragment(fragment, subid);
		} else if ("recipe".equals(type)) {
			RecipeDetailsActivity.startFromFragment(fragment, subid);
		} else if ("event".equals(type)) {
			ActivityDetailsActivity.start(fragment.getActivity(), subid);
		} else if ("supertag".equals(type)) {
			PaiListByTag.start(fragment.getActivity(),remark);
		}else {

			if (openin != null && openin.equals("1")) {
				Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                fragment.startActivity(intent);
			}else {
				WebActivity.start(fragment.getActivity(), url);
			}
		}
	}
}
