/*
 * Public-field holder for one feed entry. Counts stay as text, the like flag is an int, and the
 * liker list starts empty with one string map per user.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePaiItemInfo {
	public String id;
	public String uid;
	public String avatar;
	public String viewnum;
	public String likenum;
	public String replynum;
	public String collnum;// 收藏数
	public String dateline;
	public String title;
	public String cover;
	public String descr;
	public String username;
	public int islike;		//1 like
	public ArrayList<HashMap<String, String>> likeuser = new ArrayList<HashMap<String, String>>();
}
