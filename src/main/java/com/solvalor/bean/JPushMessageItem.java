/*
 * Serializable record of one pushed message item: eight public String fields and no behavior.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class JPushMessageItem implements Serializable {
	
	public String rid;
	public String type;
	public String authorid;
	public String author;
	public String note1;
	public String note2;
	public String dateline;
	public String avatar;
}
