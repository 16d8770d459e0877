/*
 * A serializable wrapper for a list of hot ingredient entries, each made of string fields; the
 * list itself starts null.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RceipeIngredentData implements Serializable {

	public ArrayList<HotShiCai> hotIngredent;
	
	public class HotShiCai implements Serializable {
		public String image;
		public String linkType;
		public String title;
		public String url;
		public String imageType;
		public String id;
	}
}
