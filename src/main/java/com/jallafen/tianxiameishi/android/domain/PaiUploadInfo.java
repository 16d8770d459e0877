/*
 * Serializable holder for an upload: client info, name, cover, mood, location text, tips, and a
 * step list of string maps that starts empty.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PaiUploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String version;
	public String os;
	public String type;
	public String device;
	public String name;
	public String cover;
	public String mood;
	public String city;
	public String county;
	public String seat;
	public ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
	public String tips;
}
