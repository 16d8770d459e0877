/*
 * A serializable cell for the home grid that can hold ad data, recipe fields or a Baidu native ad
 * response; each public field starts null.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class HomeRecipeGridData implements Serializable {

	public Admagic_home ad_data;
	public HomeRecipeGridData_recipe recipe_data;
	public com.baidu.mobad.feeds.NativeResponse baiduAd_data;
	
	public class HomeRecipeGridData_recipe implements Serializable {
		public String uid;
		public String title;
		public String subject;
		public String mpic;
		public String id;
		public String copyright;
		public String username;
	}
}
