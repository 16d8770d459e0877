/*
 * Serializable pair of user ID and username for a user linked to a comment.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * 评论相关用户
 */
public class AboutuserData implements Serializable {
    public String uid; //text;用户ID
    public String username; // 用户名
}
