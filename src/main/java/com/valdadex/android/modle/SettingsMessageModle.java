/*
 * Serializable holder of int values, one for each category such as comment, likes, follow and
 * system.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class SettingsMessageModle implements Serializable {

	public int added;
	public int privately;
	public int comment;
	public int commentzan;
	public int likes;
	public int suid;
	public int follow;
	public int aboutusers;
	public int fav;
	public int others;
	public int system;
}
