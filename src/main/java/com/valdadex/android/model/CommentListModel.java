/*
 * Serializable data holder for a comment, with the received comment fields plus local_-prefixed
 * fields for local paths, progress and state. Its getters turn raw string fields into
 * display-ready values, replacing null or placeholder values with empty strings or fallbacks.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentListModel implements Serializable {

	public String id;
	public String idtype;
	public String ccid;
	public String cid;
	public String cuid;
	public String cuname;
    public String floors;
	public String message;
	public String dateline;
	public String pic;
	public String picwidth;
	public String picheight;
	public String c180;
	public String cpic;
	public String cmessage;
	public String dingnum;
	public String iszan;
	public String authorid;
	public String author;
	public String avatar;
	public ArrayList<AboutuserData> aboutusers;

	public String local_aliPath;
	public String local_picPath;
	public long local_progress_curr;
	public long local_progress_total;
	public String local_state;

	public String getLocal_state() {
		return local_state == null ? "" : local_state;
	}
	/**
	 * True only when iszan is exactly "1".
	 */
	public boolean isZan() {
		return iszan != null && iszan.equals("1");
	}
	/**
	 * Returns an empty string, not "0", when the count is missing or zero.
	 */
	public String getZanNum() {
		return dingnum != null && !dingnum.equals("0") ? dingnum : "";
	}
    /**
     * Falls back to the plain dateline when floors is empty or the literal text "null"; otherwise
     * floors "3" and dateline "x" give "3#   x".
     */
    public String getFloorAndTime() {
        return (StringUtil.isEmpty(floors) || floors.equals("null")) ? dateline : (floors + "#" + "   " + dateline);
    }
}
