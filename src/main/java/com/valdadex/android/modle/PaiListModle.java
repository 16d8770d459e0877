/*
 * Holds one list entry as public fields, plus helpers that turn raw values into display text. The
 * add methods change the like, favorite and reply counts in place and clamp them. The matching
 * getters give empty text for zero or less. The date and city getters use the single field when
 * city is empty, and toJosn serializes the object with fastjson.
 */
package com.valdadex.android.modle;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiListModle implements Serializable{

	public String id;
	public String subject;
	public String title;
	public String uid;
	public String username;
	public String bigpic;
	public String mpic;
	public String steps;
	public String dateline;
	public String diettime;
	public String partnum;
	public String type;
	public String digest;
	public String stick;
	public int collnum;
	public int likenum;
	public int replynum;
	public String avatar;
	public String stepnum;
	public ArrayList<HashMap<String, String>> photo;
	public List<PaiDetailUrlModle> parserurl;
	public String city;
	
	public boolean _isNotify=false;
	/**
	 * Adds addNum, which may be negative, then clamps the result. For example, 0 plus -1 gives -1,
	 * which is raised to 0. A stale -5 plus 1 gives -4, which is raised to 0 and then to 1,
	 * because a positive step always leaves at least 1.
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
	/**
	 * Same clamping rules as addZanNum, applied to collnum; addCommentNum applies them to
	 * replynum.
	 */
	public void addFavNum(int addNum){
		collnum +=addNum;
		if (collnum<0) {
			collnum=0;
		}
		if (collnum<=0&&addNum>0) {
			collnum=1;
		}
	}
	public void addCommentNum(int addNum){
		replynum +=addNum;
		if (replynum<0) {
			replynum=0;
		}
		if (replynum<=0&&addNum>0) {
			replynum=1;
		}
	}
	public String getDateline(){
		return (dateline==null)?"":dateline;
	}
	/**
	 * With a non-empty city, the raw diettime field is joined as "diettime, city". Otherwise the
	 * call goes to getDiettime, which maps null to empty text.
	 */
	public String getDiettimeAndCity(){
		if (StringUtils.isEmpty(city)) {
			return getDiettime();
		}else{			
			return diettime+", "+city;
		}
	}
	public String getDatelineAndCity(){
		if(StringUtils.isEmpty(city)){
			return getDateline();
		}else{			
			return dateline+", "+city;
		}
	}
	public String getDiettime(){
		return (diettime==null)?"":diettime;
	}
	public String getCommentNum(){
		return (replynum<=0)?"":String.valueOf(replynum);
	}
	public String getFavCount(){
		return (collnum<=0)?"":String.valueOf(collnum);
	}
	public String getZanCount(){
		return (likenum<=0)?"":String.valueOf(likenum);
	}
	/**
	 * Only a type of exactly "3" is true; null or any other value is false.
	 */
	public boolean isVote(){
		return (type!=null&&type.equals("3"));
	}
	/**
	 * A null partnum and a partnum of "0" both yield empty text.
	 */
	public String getVoteNum(){
		if(partnum!=null&&!partnum.equals("0")){
			return partnum;
		}else{
			return "";
		}
	}
	public PaiListModle(String id, String subject, String title, String uid,
			String username, String bigpic, String mpic, String steps,
			String dateline, String diettime, String partnum, String type,
			String digest, String stick, int collnum, int likenum,
			String replynum, String avatar, String stepnum,
			ArrayList<HashMap<String, String>> photo) {
		this.id = id;
		this.subject = subject;
		this.title = title;
		this.uid = uid;
		this.username = username;
		this.bigpic = bigpic;
		this.mpic = mpic;
		this.steps = steps;
		this.dateline = dateline;
		this.diettime = diettime;
		this.partnum = partnum;
		this.type = type;
		this.digest = digest;
		this.stick = stick;
		this.collnum = collnum;
		this.likenum = likenum;
		// replynum arrives as a String but is stored as an int, converted by StringUtils.toInt
		// with 0 passed as the default.
		this.replynum = StringUtils.toInt(replynum, 0); 
		this.avatar = avatar;
		this.stepnum = stepnum;
		this.photo = photo;
	}
	public PaiListModle() {
	}
	public String toJosn() {
		return JSON.toJSONString(this);
	}
}
