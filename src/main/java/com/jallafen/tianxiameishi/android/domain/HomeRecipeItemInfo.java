/*
 * Public-field data holder for one recipe entry, with its counts and date kept as strings.
 */
package com.jallafen.tianxiameishi.android.domain;

public class HomeRecipeItemInfo {
	public String id;
	public String username;
	public String uid;
	public String avatar;
	public String collnum;
	public String viewnum;
	public String dateline;
	public String cover; // 封面
	public String title;
	public String replynum;
	public String likenum;
}
