/*
 * Holds per-category message counts as ints, from private messages to comment likes. Each count
 * stays 0 unless it is set.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class SettingsMessageModel implements Serializable {
	/** 私信 */
	public int	privately;
	/** 关注/赞 */
	public int	follow;
	/** 粉 */
	public int	fav;
	/** 美食会 */
	public int	aboutusers;
	/** 系统消息 */
	public int	system;
	/** 获赞 */
	public int likes;
	/** 获评 */
	public int comment;
	public int others;
	public int added;
	public int suid;
	/** 评论点赞 */
	public int commentzan;
}
