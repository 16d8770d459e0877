/*
 * Holds one feed entry whose string fields, per-key template values and image list are read back
 * as empty values instead of nulls. Template data and image URLs come in through their setters.
 * fix() blanks the null public string fields, and the getters supply empty defaults, so callers
 * can read any of them without null checks.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UserFeedData implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isShowRecommentUserView = false; // 是否显示推荐用户模块

	public String id;
	public String type;
	public String befrom;
	public String icon;
	public String template_id;
	public String template;
	private HashMap<String, String> template_data;

	/**
	 * A null map is replaced by an empty one, so later lookups find nothing rather than hitting a
	 * null map.
	 */
	public void set_template_data(HashMap<String, String> input) {
		if (input == null) {
			template_data = new HashMap<String, String>();
			return;
		}
		template_data = input;
	}

	private ArrayList<String> pai_imgs;

	/**
	 * Creates an empty list on first use, so callers get a list even before set_pai_imgs has
	 * stored one.
	 */
	public ArrayList<String> get_pai_imgs() {
		if (pai_imgs == null) {
			pai_imgs = new ArrayList<String>();
		}
		return pai_imgs;
	}

	public void set_pai_imgs(JSONArray array) {
		// A null or empty array keeps any earlier list. Otherwise the list is rebuilt, and an
		// element whose read throws is logged and skipped.
		if (array == null || array.length() < 1) {
			return;
		}
		pai_imgs = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			try {
				pai_imgs.add(array.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void fix() {
		if (id == null) {
			id = "";
		}
		if (type == null) {
			type = "";
		}
		if (icon == null) {
			icon = "";
		}
		if (template_id == null) {
			template_id = "";
		}
		if (befrom == null) {
			befrom = "";
		}
		if (template == null) {
			template = "";
		}
	}

	public String get_template_data(String key) {
		if (key == null) {
			return "";
		}
		if (template_data == null) {
			return "";
		}
		String result = template_data.get(key);
		if (result == null) {
			return "";
		}
		return result;
	}
}
