/*
 * Search suggestion entry built from its name; num and listviewTitle start null and isnewtip
 * starts false.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class SearchTipsData implements Serializable {
	public String name;
	public String num;
	public boolean isnewtip;
	public String listviewTitle;

	public SearchTipsData(String name){
		this.name = name;
	}

}
