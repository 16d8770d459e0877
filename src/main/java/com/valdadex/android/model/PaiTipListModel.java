/*
 * Holds one tip entry as plain public string fields. The one-argument constructor fills only
 * tipname and leaves every other field null.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class PaiTipListModel implements Serializable {
	public String	id;
	public String	description;
	public String	pic;
	public String	tipname;
	public String	subject;
	public String	type;
	
	public PaiTipListModel() {
		
	}
	
	public PaiTipListModel(String str) {
		tipname = str;
	}
	
}
