/*
 * Serializable holder for home-screen data: three lists of nested records (ShiCai, Event and
 * Collect) plus one image URL and one link URL. Every field is a public String or list that is
 * filled and read directly, with no logic. The three nested types are non-static inner classes, so
 * creating any of them needs an enclosing HomeDataBean instance, and serializing one also
 * serializes that enclosing instance.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDataBean implements Serializable {
	
	public ArrayList<ShiCai> Hot_ShiCai;
	public ArrayList<Event> Hot_Event;
	public ArrayList<Collect> Hot_Collect;
	public String healthImageUrl;
	public String healthUrl;
	
	public class ShiCai implements Serializable {
		public String id;
		public String linkType;
		public String imageType;
		public String title;
		public String url;
		public String image;
	}

	public class Collect implements Serializable {
		public String id;
		public String state;
		public String uid;
		public String type;
		public String username;
		public String subject;
		public String replynum;
		public String viewnum;
		public String cover;
		public String innum;
		public String likenum;
		public String lastactivity;//时间戳
		public String dateline;//时间戳
		public String collnum;
		
		public String message;
		public String fcover;
		public String avatar;
		public String pic;
	}
	
	public class Event implements Serializable {
		public String id;
		public String url;
		public String title;
		public String bgcolor;
		public String image;
		public String type;
		public String eventtype;
		public String eventtime;
	}
}
