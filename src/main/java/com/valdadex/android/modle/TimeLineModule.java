/*
 * Represents one timeline item and routes a tap on it to a screen. The counter methods adjust
 * comment, favorite and zan counts in place and clamp them, and the getters give empty text for
 * zero or less. The two onItemClick overloads branch on type in the same order, one launching from
 * an Activity and one from an MscBaseFragment. Any other type opens url, either through an
 * external handler or in WebActivity.
 */
package com.valdadex.android.modle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeLineModule implements Serializable {

	public String dateline;
	public String pic640;
	public String weight;
	public String type;
	public String subid;
	public String subject;
	public String uid;
	public int commentCount;
	public int zanCount;
	public int favCount;
	public String username;
	public String shownum;
	public String r4;
	public String sendtime;
	public String desc;
	public String pic;
	public String adid;
	public String templetid;
	public ArrayList<String> picset;
	public String description;
	
	public String remark;
	public String openin;
	public String url;
	public String inappurl;
	public String cover;
	
	public boolean _isNotify=false;
	public boolean _isPlaying=false;
	public boolean _isPlayingStateChanged=false;
	public int _videoDuration=0;
	public boolean _isTencentAd=false;
	
	/**
	 * Example: 0 plus -1 stays at 0, and -3 plus 1 is raised to 1; the fav and zan methods follow
	 * the same rules.
	 */
	public void addCommentNum(int addNum) {
		commentCount += addNum;
		if (commentCount < 0)
			commentCount = 0;
		if (commentCount <= 0 && addNum > 0)
			commentCount = 1;
	}

	public void addFavNum(int addNum) {
		favCount += addNum;
		if (favCount < 0)
			favCount = 0;
		if (favCount <= 0 && addNum > 0)
			favCount = 1;
	}

	public void addZanNum(int addNum) {
		zanCount += addNum;
		if (zanCount < 0)
			zanCount = 0;
		if (zanCount <= 0 && addNum > 0)
			zanCount = 1;
	}

	public String getCommentCount() {
		return (commentCount <= 0) ? "" : String.valueOf(commentCount);
	}

	public String getFavCount() {
		return (favCount <= 0) ? "" : String.valueOf(favCount);
	}

	public String getZanCount() {
		return (zanCount <= 0) ? "" : String.valueOf(zanCount);
	}

	/**
	 * Video is present only when r4 converts to an integer above 0.
	 */
	public boolean hasVideo() {
		return StringUtils.toInt(r4, 0)>0;
	}
	public boolean canDelete = false;
	/**
	 * Returns at once for a null activity. Each literal is compared on the left, so a null type
	 * matches no branch and falls through to the url fallback.
	 */
	public void onItemClick(Activity act) {
		if (act == null) {
			return;
		}
		if ("article".equals(type)) {
			// An article with no subid opens the article list with 0 instead of a detail page.
			if (StringUtils.isEmpty(subid)) {
				ArticleListActivity.launch(act, 0);
				return;
			} else {
				ArticleDetailActivity.start(act, subid);
			}
		} else if ("mofang".equals(type)) {
			// A non-empty inappurl wins over subid and opens as a web page.
			if (StringUtils.isEmpty(inappurl)) {
				MofangDetailsActivity.launch(act, subid);
			} else {
				WebActivity.openPage(act, inappurl);
			}
		} else if ("collect".equals(type)) {
			MenuDetailsActivity.start(act, subid);
		} else if ("pai".equals(type)) {
			PaiDetailsActivity.startPaiDetails(act, subid);
		} else if ("recipe".equals(type)) {
			RecipeDetailsActivity.start(act, subid);
		} else if ("event".equals(type)) {
			ActivityDetailsActivity.start(act, subid);
		} else if ("supertag".equals(type)) {
			PaiListByTag.launch(act, remark);
		} else {
			// When openin is "1", url goes to the system in an android.intent.action.VIEW intent,
			// so another installed app can handle it. Any other value, including null, opens it in
			// WebActivity.
			if (openin != null && openin.equals("1")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				act.startActivity(intent);
			} else {
				WebActivity.openPage(act, url);
			}
		}
	}
	/**
	 * Follows the same dispatch as the Activity overload. The mofang, collect, pai and recipe
	 * branches call fragment variants; the remaining branches pass getActivity().
	 */
	public void onItemClick(MscBaseFragment mBaseFragment) {
		if (mBaseFragment == null) {
			return;
		}
		if ("article".equals(type)) {
			if (StringUtils.isEmpty(subid)) {
				ArticleListActivity.launch(mBaseFragment.getActivity(), 0);
				return;
			} else {
				ArticleDetailActivity.start(mBaseFragment.getActivity(), subid);
			}
		} else if ("mofang".equals(type)) {
			if (StringUtils.isEmpty(inappurl)) {
				MofangDetailsActivity.launchFromFragment(mBaseFragment, subid);
			} else {
				WebActivity.openPage(mBaseFragment.getActivity(), inappurl);
			}
		} else if ("collect".equals(type)) {
			MenuDetailsActivity.start(mBaseFragment, subid);
		} else if ("pai".equals(type)) {
			PaiDetailsActivity.startPaiDetailsFromFragment(mBaseFragment, subid);
		} else if ("recipe".equals(type)) {
			RecipeDetailsActivity.startFromFragment(mBaseFragment, subid);
		} else if ("event".equals(type)) {
			ActivityDetailsActivity.start(mBaseFragment.getActivity(), subid);
		} else if ("supertag".equals(type)) {
			PaiListByTag.launch(mBaseFragment.getActivity(), remark);
		} else {
			if (openin != null && openin.equals("1")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				// Started from the fragment itself rather than from its activity.
				mBaseFragment.startActivity(intent);
			} else {
				WebActivity.openPage(mBaseFragment.getActivity(), url);
			}
		}
	}
}
