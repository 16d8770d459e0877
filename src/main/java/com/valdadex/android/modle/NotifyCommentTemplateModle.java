/*
 * Data holder for one comment notification. It derives a note title, a note message and a recipe
 * ingredient line from overlapping text fields, and each picks the first non-empty candidate.
 * fix() replaces nulls with empty strings in most of its string fields so that later reads and
 * comparisons see "". cuid, cuname, ccid and commodity are not touched by fix() and may stay null.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;

public class NotifyCommentTemplateModle implements Serializable {
	public long dateline;

	public String mainingredient;
	public String cover;
	public String recipename;
	public String summary;
	public String paiid;
	public String painame;
	public String title;
	public String authoruid;
	public String uid;
	public String username;
	public String avatar;
	public String cuid;
	public String cuname;
	public String commentnote;
	public String replycommentnote;
	public String cid;
	public String recipeid;
	public String commodity;
	public String ccid;
	public String cmessage;
	public String cpic;
	public String pic;
	public String pic_w;
	public String pic_h;




	/**
	 * Falls back from title to painame to summary, taking the first that StringUtils.isEmpty
	 * rejects; e.g. title "" and painame "Soup" gives "Soup".
	 */
	public String getPaiTitle() {
		return StringUtils.isEmpty(title) ? (StringUtils.isEmpty(painame) ? summary : painame) : title;
	}

	/**
	 * Picks summary, then painame, skipping either one when it is empty or equal to the chosen
	 * title, and ends at "", so the message never repeats the title; e.g. title "", painame "",
	 * summary "Hot": the title becomes "Hot", summary is skipped as a repeat, painame is empty,
	 * and the result is "".
	 */
	public String getPaiMessage() {
		return !StringUtils.isEmpty(summary) && !summary.equals(getPaiTitle()) ? summary : !StringUtils.isEmpty(painame) && !painame.equals(getPaiTitle()) ? painame : "" ;
	}

	/**
	 * A non-empty summary wins over mainingredient.
	 */
	public String getRecipeMainingredient() {
		return StringUtils.isEmpty(summary) ? mainingredient : summary;
	}

	/**
	 * Only the fields listed below are normalised; cuid, cuname, ccid and commodity keep whatever
	 * value they had.
	 */
	public void fix() {
		if (avatar == null) {
			avatar = "";
		}

		if (cid == null) {
			cid = "";
		}
		if (commentnote == null) {
			commentnote = "";
		}
		if (replycommentnote == null) {
			replycommentnote = "";
		}



		if (uid == null) {
			uid = "";
		}
		if (username == null) {
			username = "";
		}



		if (recipeid == null) {
			recipeid = "";
		}
		if (paiid == null) {
			paiid = "";
		}
		if (authoruid == null) {
			authoruid = "";
		}



		if (title == null) {
			title = "";
		}
		if (painame == null) {
			painame = "";
		}
		if (mainingredient == null) {
			mainingredient = "";
		}
		if (recipename == null) {
			recipename = "";
		}



		if (cover == null) {
			cover = "";
		}
		if (summary == null) {
			summary = "";
		}
		if (cmessage == null) {
			cmessage = "";
		}


		if (cpic == null) {
			cpic = "";
		}

		if (pic == null) {
			pic = "";
		}
		if (pic_w == null) {
			pic_w = "";
		}
		if (pic_h == null) {
			pic_h = "";
		}
	}
}
