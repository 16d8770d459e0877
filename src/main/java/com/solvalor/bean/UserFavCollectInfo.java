/*
 * Serializable entry in a user's favorites or collections list, with text, cover variants,
 * counters, a state code and type, plus optional ad data and banner fields. fix() fills each of
 * message and descr from the other and falls back to c320 for an empty cover.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.Serializable;

public class UserFavCollectInfo implements Serializable {

	public String fcover;
	public String c500;
	public String message;
	public String cover;
	public String collecttotal;  //关注收藏数

	public String c320;

	public String mscover;
	public String id;
	public String descr;

	public String fanli_c320;
	public String fanli_title;
	public String stitle;
	public String commentnum = "0";

	public String title;
	public String subject;
	public String uid;
	public String username;
	public String pic;
	public String dateline;
	public String state;  //状态 -2不公开，其他都（1正常，0草稿...）算公开
	public String innum;
	public String collnum = "0";
	public String lastactivity;
	/**
	 * Holds an ad object when this entry carries an ad.
	 */
	public NativeADDataRef tencentAd_data ;

	public boolean isTags ;
	public String type; //1--菜谱 2--视频
	public String viewnum;
	public String collectnum="0";
	public String likenum="0";
	public String islike="0";
	public String isfav="0";

	/**
	 * banner_type starts at 0 and banner_data at null; nothing in this class changes them.
	 */
	public int banner_type = 0;
	public Object banner_data = null;
	public void fix(){
		// message is filled first, so descr can only copy it back when descr was empty. If both
		// are empty, neither gains a value.
		if(StringUtils.isEmpty(this.message)){
			this.message = this.descr;
		}
		if(StringUtils.isEmpty(this.descr)){
			this.descr = this.message;
		}
		// Only cover falls back, to c320; other cover fields are never filled.
		if(StringUtils.isEmpty(this.cover)){
			this.cover = this.c320;
		}
	}
}
