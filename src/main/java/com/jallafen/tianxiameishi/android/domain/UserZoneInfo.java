package com.jallafen.tianxiameishi.android.domain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's zone: profile, counts (kept as text), the latest pai and recipe, and the users shown
 * with it. The maps and lists start empty; isfollow is 0 add, 1 following, 2 mutual.
 */
public class UserZoneInfo {
	public String username;
	public String avatar_big;
	public String avatar_mid;
	public String plug_bg;
	public String plug_sign;
	public String guanzhunum;
	public String fensinum;
	public int isfollow;
	public String dateline;
	public String credit;
	public String painum;
	public String recipenum;
	public String blognum;
	public String favnum;
	public HashMap<String, String> pai = new HashMap<String, String>();
	public HashMap<String, String> recipe = new HashMap<String, String>();
	public ArrayList<HashMap<String, String>> spacelist = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> visitorlist = new ArrayList<HashMap<String, String>>();
}
