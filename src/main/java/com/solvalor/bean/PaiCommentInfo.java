/*
 * Serializable flat record of one comment: its own id, author and message fields plus a parallel
 * set of c-prefixed fields, all public Strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 拍拍
 */
public class PaiCommentInfo implements Serializable {

	public String id;
	public String cid;
	public String idtype;
	public String authorid;
	public String author;
	public String avatar;
	public String pic;
	public String message;
	public String dateline;
	public String floors;
	public String cpic;
	public String cmessage;
	public String cuid;
	public String cuname;
	public String ccid;
	
}
