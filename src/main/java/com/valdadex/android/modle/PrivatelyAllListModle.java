/*
 * Serializable holder whose public fields mirror a message record (user, picture and its size,
 * time, text, unread marker), plus a group of local_ fields. Its two getters return empty text
 * instead of null.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class PrivatelyAllListModle implements Serializable {

	public String uid;
	public String username;
	public String pid;
	public String pic;
	public String pic_w;
	public String pic_h;
	public String avatar;
	public long ptime;
	public String dateline;
	public String message;
	public String unread;
	
	public String local_aliPath;
	public String local_picPath;
	public long local_progress_total;
	public long local_progress_curr;
	public String local_state;
	public String getLocal_state() {
		return (local_state==null)?"":local_state;
	}
	public String getUnread() {
		return (unread==null)?"":unread;
	}
}
