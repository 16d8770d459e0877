/*
 * Favourite, like and comment counts for a note post, kept as strings.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class PaiDetailOtherNumbers implements Serializable {
	// 收藏数
	public String favnum;
	// 点赞数
	public String likenum;
	// 评论数
	public String commentnum;
}
