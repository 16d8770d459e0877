/*
 * Serializable holder for the values of one upload: classification, title, mood, price and cover
 * details, device and location fields, and the tips and steps lists, where each entry is a
 * string-to-string map.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PaiUploadInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String classid;
	public String zhenid;
	public String title;
	public String classify;
	public String mood;
	public ArrayList<HashMap<String, String>> tips;
	public ArrayList<HashMap<String, String>> steps;
	public String cprice;
	public String cover;
	public String cname;
	public String cpicurl;
	public String activityid;
	public String city;

	public String device;
	public String version;
	public String os;
	public String asid;
	public String name;
	public String reconum;
	public String seat;
	public String county;
	public String isfromdraft;
	public String type; //1体验 2 问答

	public String classifyid;
	public String subclassifyid;
	/**
	 * tips and steps start as empty lists so entries can be added without a null check; every
	 * other field starts null.
	 */
	public PaiUploadInfo() {
		tips = new ArrayList<HashMap<String, String>>();
		steps = new ArrayList<HashMap<String, String>>();
	}
}
