/*
 * Holds one entry of a video list, plus an optional activity record built by init_activityInfo.
 * fix() makes the title and subject match and fills empty counters with zero.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class VideoListItem implements Serializable {
	public ActivityInfoVideo activityInfo;

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing VideoListItem,
	 * and that item is serialized along with it.
	 */
	public class ActivityInfoVideo implements Serializable {
		public String subject;
		public String parentid;
		public String classid;
		public String id;

		public ActivityInfoVideo(String subject, String parentid,
				String classid, String id) {
			this.subject = subject;
			this.parentid = parentid;
			this.classid = classid;
			this.id = id;
		}
	}

	/**
	 * Replaces any earlier activityInfo with a new one built from the four values.
	 */
	public void init_activityInfo(String subject, String parentid,
			String classid, String id) {
		activityInfo = new ActivityInfoVideo(subject, parentid, classid, id);
	}

	public String vid;
	public String uid;
	public String username;
	public String title;
	public String avatar;
	public String state;
	public String message;
	public String backnote;
	public String id;
	public String type;
	public String subject;
	public String facepic;
	public String link;
	public String copyright;
	public String dateline;
	public String playnum;
	public String likenum;
	public String favnum;
	public String sitename;
	public String special;
	public String videonum;

	public VideoListItem fix() {
		// A non-empty title is copied into subject; otherwise subject is copied into title, so
		// both end up equal either way.
		if (!StringUtils.isEmpty(title)) {
			subject = title;
		} else {
			title = subject;
		}
		// Empty counters become "0". Returning this lets the call be chained right after the item
		// is filled in.
		if (StringUtils.isEmpty(likenum)) {
			likenum = "0";
		}
		if (StringUtils.isEmpty(favnum)) {
			favnum = "0";
		}
		if (StringUtils.isEmpty(playnum)) {
			playnum = "0";
		}
		return this;
	}
}
