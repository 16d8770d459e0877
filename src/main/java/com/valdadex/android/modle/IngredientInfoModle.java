/*
 * Holds an ingredient's detail record as public strings, all null until assigned; getName is the
 * only logic.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class IngredientInfoModle implements Serializable {

	public String id = null;
	public String name = null;
	public String pinyin = null;
	public String summary = null;
	public String infourl = null;
	public String url = null;
	public String info = null;
	public String imgs = null;
	public String shareurl = null;
	public String infopic = null;
	public String shareTitle = null;
	public String infotitle = null;

	/**
	 * Stores the fixed label "食材" (ingredient) in the field itself when the name is empty, so
	 * later direct reads of name also see it.
	 */
	public String getName() {
		if (StringUtils.isEmpty(name)) {
			name = "食材";
		}
		return name;
	}

}
