/*
 * Serializable name and count pair; it can be built empty or with only the name.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class SearchPaitipItem implements Serializable{

	public String name;
	public int num;
	
	public SearchPaitipItem() {
	}
	public SearchPaitipItem(String name) {
		this.name = name;
	}
}
