/*
 * Detail of a note post: author, counts, pictures, location, share link and a type code. fix() is
 * empty, so fields keep whatever the parser set, including null. The helpers guard their own
 * inputs: a date-plus-city line, a digest check and a label for the type code.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiDetailModle implements Serializable {
	public String id;
	public String hd_id;
	public String city;

	public int collnum;
	public int likenum;

	public String digest;

	public String zhenid;
	public String dateline;
	// 时间
	public String diettime;
	public String title;
	public String state;
	public String stick;

	public String uid;
	public String username;
	public String avatar;

	public List<PaiDetailUrlModle> parserurl;

	public String classify;

	public String bigpic;

	public String county;

	public String shareurl;

	public String cover;
	public String message;
	public String mpic;
	public ArrayList<HashMap<String, String>> p800;
	public String partnum;
	public String picheight;
	public String picwidth;
	public String posttime;
	public String replynum;
	public String seat;
	public String steps;
	public String subject;
	public String type;

/**
 * Does nothing; any field may still be null afterwards.
 */
public void fix() {
	}

	public String getDatelineAndCity() {
		// Returns dateline alone when city is empty, otherwise "dateline, city"; e.g. dateline "D"
		// and city "C" gives "D, C".
		return StringUtils.isEmpty(city) ? dateline : dateline + ", " + city;
	}

	public boolean isJing() {
		// True only when digest is exactly "2"; null and any other value give false.
		return digest != null && digest.equals("2");
	}

	/**
	 * Codes "1", "2" and "3" map to experience, Q&A and vote labels; null, "0" and unknown codes
	 * give "".
	 */
	public String typeName() {
		if (type == null) {
			return "";
		}
		if (type.equals("0")) {
			return "";
		}
		if (type.equals("1")) {
			return "体验";
		}
		if (type.equals("2")) {
			return "问答";
		}
		if (type.equals("3")) {
			return "投票";
		}
		return "";
	}
}
