/*
 * Serializable holder for an upload with client info, name, cover, mood, tips, and a step list of
 * string maps that starts empty.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String os;
	public String type;
	public String device;
	public String name;
	public String cover;
	public String version;
	public String mood;
	public ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
	public String tips;
}
