/*
 * Serializable flat record of one recommended home-screen item: every field is a public String
 * with no logic, and several are labeled by their trailing comments.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class HomeRecommend implements Serializable {
	
	public String uid;//作者ID
	public String subid;//相关id
	public String eventclassid;
	public String type;
	public String recommendWeight;
	public String subject;//标题
	public String description;//正文
	public String pic;
	public String cover;
	public String mfdomain;//图片域名
	public String c220;
	public String c380;
	public String c190;
	public String username;//作者
	public String collecttype;
	public String typetext;
	public String adid;
	public String url;//URL

}
