/*
 * Plain serializable record of one private message, with sender fields, reply fields prefixed r
 * and an isreply int flag; _datetime starts at 0.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class PrivatelyMessage implements Serializable {

	public String uid;
	public String username;
	public String pic;
	public String avatar;
	public String pid;
	public int isreply;
	public String ruid;
	public String rusername;
	public String rmessage;
	public String ptime;
	public String message;
	public PrivatelyMessage() {
	}

	public long _datetime = 0;
	public String datetime() {
		return null;
	}
}
