/*
 * Serializable data holder for an ingredient's detail, picture and share fields.
 */
package com.valdadex.android.model;

import com.valdadex.android.util.StringUtil;

import java.io.Serializable;

public class IngredientInfoModel implements Serializable{

	public String name;
	public String id;
	public String summary;
	public String pinyin;
	public String info;
	public String infopic;
	public String infotitle;
	public String infourl;
	public String shareurl;
	public String shareTitle;
	public String imgs;
	public String url;

	/**
	 * An empty or null name is replaced with a fixed default label, so this never returns empty.
	 */
	public String getName() {
		return StringUtil.isEmpty(name) ? "食材" : name;
	}


}
