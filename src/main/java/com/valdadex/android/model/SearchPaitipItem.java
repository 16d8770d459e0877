/*
 * Holds a search keyword with an int count. The keyword constructor leaves num at 0.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class SearchPaitipItem implements Serializable {
	public String	name;
	public int		num;
	public SearchPaitipItem() {
	}
	
	public SearchPaitipItem(String keyword) {
		name = keyword;
	}
		
}
