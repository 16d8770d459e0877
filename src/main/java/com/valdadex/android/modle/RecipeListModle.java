/*
 * Carries one recipe entry of a list as public fields, with getters that mostly turn null into
 * empty text. Underscore-prefixed flags are kept beside the data. fix normalizes a parsed entry:
 * it copies whichever avatar field is set into the other, and it puts "-1" in an empty id, uid or
 * replynum. The add methods adjust like and favorite counts with clamping, and toJosn serializes
 * the object with fastjson.
 */
package com.valdadex.android.modle;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class RecipeListModle implements Serializable{

	public String id;
	public String uid;
	public String subject;
	public String title;
	public String copyright;
	public String digest;
	public String mpic;
	public String message;
	public String mainingredient;
	public String cover;
	public String mscover;
	public String fcover;
	public String path;
	public String picname;
	public int collnum;
	public String replynum="0";
	public String viewnum;
	public String dateline;
	public String mcover;
	public String avatar_small;
	public String avatar;
	public int likenum;
	public String islike="0";
	public String isfav="0";
	public String wapurl;
	public String isshow;
	public String username;
	public String unote;
	public String note;
	public String recipenum="0";
	public String flag="";
	public String weight;
	public String edittime;
	public String r4;

	/**
	 * Always true; no field affects the result.
	 */
	public boolean clickAble(){
		
		return true;
	}
	public String sosopic;
	public String state;
	public boolean _isNotify=false;

	public boolean _isPlaying=false;
	public boolean _isPlayingStateChanged=false;
	public int _videoDuration=0;
	public int _videoDurationCount=0;

	public RecipeListModle fix(){
		// The two copies run in this order. If avatar is empty, it takes avatar_small; then, if
		// avatar_small is still empty, it takes avatar. So a single set value ends up in both, and
		// if both are empty neither gains a value.
		if (StringUtils.isEmpty(avatar)) {
			avatar=avatar_small;
		}
		if (StringUtils.isEmpty(avatar_small)) {
			avatar_small=avatar;
		}
		if (id==null||id.equals("")) {
			id="-1";
		}
		if (uid==null||uid.equals("")) {
			uid="-1";
		}
		if (replynum==null||replynum.equals("")) {
			replynum="-1";
		}
		return this;
	}
	/**
	 * Returns the opposite of the field: true unless isshow is exactly "1", so null gives true.
	 */
	public boolean isshow(){
		return !(isshow!=null&&isshow.equals("1"));
	}
	public boolean isDujia(){
		return (copyright!=null&&copyright.equals("5"));
	}
	/**
	 * Example: 0 plus -1 ends at 0, and any positive step from zero or below ends at 1; addFavNum
	 * applies the same rules to collnum.
	 */
	public void addZanNum(int addNum){
		likenum +=addNum;
		if (likenum<0) {
			likenum=0;
		}
		if (likenum<=0&&addNum>0) {
			likenum=1;
		}
	}
	public void addFavNum(int addNum){
		collnum +=addNum;
		if (collnum<0) {
			collnum=0;
		}
		if (collnum<=0&&addNum>0) {
			collnum=1;
		}
	}
	/**
	 * Toggles isshow between "1" and "0"; null becomes "1", the same result as "0".
	 */
	public void updateIsShow(){
		if (isshow==null) {
			isshow="1";
			return;
		}else if (isshow.equals("1")) {
			isshow="0";
		}else{
			isshow="1";
		}
	}
	/**
	 * Unlike getSubject, this getter and the other (x="") getters also write the empty text back
	 * into the field when it is null.
	 */
	public String get_digest(){
		return (digest==null)?(digest=""):digest;
	}
	public String getSubject(){
		return (subject==null)?"":subject;
	}
	public String getEdittime(){
		return (edittime==null)?"":edittime;
	}
	public String getMainingredient(){
		return (mainingredient==null)?(mainingredient=""):mainingredient;
	}
	public String getTitle(){
		return (title==null)?(title=""):title;
	}
	public String getUsername(){
		return (username==null)?(username=""):username;
	}
	public String getState(){
		return (state==null)?"":state;
	}
	public String getNote(){
		return (note==null)?"":note;
	}
	public String getUnote(){
		return (unote==null)?"":unote;
	}
	public String getWeight(){
		return (weight==null)?"":weight;
	}
	/**
	 * A count of 0 or below yields empty text rather than "0".
	 */
	public String getFavCount(){
		return (collnum<=0)?"":String.valueOf(collnum);
	}
	public String getZanCount(){
		return (likenum<=0)?"":String.valueOf(likenum);
	}

	public boolean hasVideo(){
		return StringUtils.toInt(r4, 0)>0;
	}
	public RecipeListModle(String r4, String id, String uid, String username, String subject, String title,String copyright,
			String digest, String mpic, String message, String mainingredient,
			String cover, String mscover, String fcover, String path,
			String picname, int collnum, String replynum, String viewnum,
			String dateline, String mcover, String avatar_small, String avatar,
			int likenum, String islike, String isfav, String wapurl,
			String isshow, String recipenum, String flag, String unote,
			String note, String weight) {
		
		this.r4=r4;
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
	public RecipeListModle() {
	}
	public String toJosn() {
		return JSON.toJSONString(this);
	}
}
