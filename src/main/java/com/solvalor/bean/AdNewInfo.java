/*
 * Serializable record of one ad entry: eleven public String fields that callers read and write
 * directly, with no logic.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class AdNewInfo implements Serializable {

	public String adid;
	public String subid;
	public String type;
	public String eventclassid;
	public String subject;
	public String description;
	public String pic;
	public String uid;
	public String username;
	public String collecttype;
	public String url;
}
