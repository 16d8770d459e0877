/*
 * Serializable holder that pairs a list of image URL strings with a list of AllData entries, with
 * public fields only and no behavior.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeCircleData implements Serializable {
	
	public ArrayList<String> imageurl;
	public ArrayList<AllData> alldata;
	
	/**
	 * This is a non-static inner class, so every AllData instance is tied to an enclosing
	 * HomeCircleData object.
	 */
	public class AllData implements Serializable {
		public String type;
		public String colid;
		public String coltype;
		public String title;
		public String imageurl;
		public String indexEnterWeight;
		public String mfdomain;
		public String url;
		
	}
}
