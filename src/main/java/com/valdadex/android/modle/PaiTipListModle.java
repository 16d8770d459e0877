/*
 * Serializable holder of a tip's id, name, type, subject, description and picture; the second
 * constructor sets only tipname.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class PaiTipListModle implements Serializable{

	public String id;
	public String tipname;
	public String type;
	public String subject;
	public String description;
	public String pic;
	
	public PaiTipListModle() {
	}
	public PaiTipListModle(String tipname) {
		this.tipname = tipname;
	}
}
