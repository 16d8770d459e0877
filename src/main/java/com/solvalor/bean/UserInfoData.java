/*
 * Holds a user's profile as strings: identity, counters, binding flags, personal details and plug_
 * settings. isLock reads plug_rank. The two label methods build a short summary from the recipe
 * and topic counts, with the date added in the second.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class UserInfoData implements Serializable {
	public String uid;
	public String sid;
	public String username;
	public String email;
	public String avatar;
	public String dateline;
	public String privacy;
	public String noticeNum;
	public String smallavatar;
	public String messageNum;
	public String star_avatar;
	public String lv;
	public String gold; // 金币数量
	public String credit;
	public String mobile;
	public String vuid;
	public String vusername;
	public boolean search_tip = false;//是否显示搜索提示

	public boolean isLock() {
		// Only a plug_rank of exactly "-3" counts as locked; null or any other value does not.
		if (plug_rank != null && plug_rank.equals("-3")) {
			return true;
		}
		return false;
	}

	// 粉丝
	public String followednum;
	public String followedcount;

	// 关注数
	public String followingnum;
	public String followingcount;

	// 菜谱数
	public String recipecount;

	public String recipenum;
	public String blognum;

	public String viewnum;
	public String blogcount;

	// 话题数
	public String paicount;
	public String zerocount;
	public String datelines;

	// Bind
	public String isqq;
	public String qq;
	public String issina;
	public String isweixin;

	// user Info

	public String sex;
	public String birthyear;
	public String birthmonth;
	public String birthday;
	public String blood;
	public String marry;
	public String birthprovince;
	public String birthcity;
	public String resideprovince;
	public String residecity;
	public String domain;
	public String friend;
	public String feedfriend;
	public String is_follow;
	public String name;
	public String otherguanzhu;
	public String guanzhu;
	public String notenum;
	// 夺宝
	public String luckdraw;
	public String isfollow;

	public String plug_wordme; // 签名
	public String plug_bg; // 背景id
	public String plug_bgtype; // 背景类型
	public String plug_star; // 是否显示达人头像
	public String plug_sign; // 是否显示签到
	public String plug_rank; // 排名

	public String newpm;
	// 优惠券
	public String couponcount;
	public String giftcount;
	public String wishcount;

	/**
	 * Joins the recipe and topic counts with a middle dot. A count is left out when
	 * StringUtils.toInt with default 0 does not give a value above zero. With recipecount "5" and
	 * paicount "2" the result is "5篇菜谱・2篇话题". With recipecount "0" it is just "2篇话题", and with
	 * neither count it is empty.
	 */
	public String getUserListNums() {
		String result = "";
		if (StringUtils.toInt(recipecount, 0) > 0) {
			result = recipecount + "篇菜谱";
		}

		if (StringUtils.toInt(paicount, 0) > 0) {
			// The separator is only added when a recipe part is already present.
			if (result.length() > 1) {
				result = result + "・";
			}
			result = result + paicount + "篇话题";
		}
		return result;
	}

	/**
	 * Appends dateline to the counts label, adding a dot only when that label is non-empty. A null
	 * dateline is appended as the text "null" by string concatenation.
	 */
	public String getUserListNumsAnddateline() {
		String result = getUserListNums();
		if (result.length() > 1) {
			result = result + "・";
		}
		result = result + dateline;
		return result;
	}

}
