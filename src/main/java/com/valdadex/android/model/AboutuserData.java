/*
 * Serializable pair of a user id and a user name.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class AboutuserData implements Serializable{

	public String uid;
	public String username;
}
