/*
 * Payload of a system notification: user, invitee, recipe, note, title fields and a goods list.
 * fix() replaces nulls with "" in the user, recipe, note and summary fields and in the first goods
 * item only. The getters add fallbacks: title may still be null after fix() and is read through
 * getTitle(), and recipe name and ingredient fall back to subject and summary.
 */
package com.valdadex.android.modle;

import com.valdadex.android.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class NotifySystemTemplateModle implements Serializable {
	public long dateline;

	public String id;
	public String title;
	public String logid;
	public String inviteeuid;
	public String taskid;
	public String uid;
	public String username;
	public String avatar;
	public String urlinapp;
	public String ctid;
	public String note;
	public String subject;
	public String summary;
	public String commentnote;
	public String recipeid;
	public String recipename;
	public String cover;
	public String mainingredient;

	public List<NotifySystemTemplateGoodsModle> commodity;

	public void fix() {
		if (uid == null) {
			uid = "";
		}
		if (username == null) {
			username = "";
		}

		if (avatar == null) {
			avatar = "";
		}
		if (username == null) {
			username = "";
		}

		if (inviteeuid == null) {
			inviteeuid = "";
		}

		if (recipeid == null) {
			recipeid = "";
		}
		if (recipename == null) {
			recipename = "";
		}
		if (cover == null) {
			cover = "";
		}
		if (mainingredient == null) {
			mainingredient = "";
		}

		if (note == null) {
			note = "";
		}


		if (subject == null) {
			subject = "";
		}
		if (summary == null) {
			summary = "";
		}

		// Only index 0 is fixed; later goods items may keep null fields.
		if (commodity != null && commodity.size() > 0) {
			commodity.get(0).fix();
		}
	}

	public String getTitle() {
		// title is not covered by fix(), so the null case is handled here.
		return title == null ? "" : title;
	}

	public String getRecipeName() {
		// An empty recipename falls back to subject.
		return StringUtils.isEmpty(recipename) ? subject : recipename;
	}

	/**
	 * When mainingredient is empty, this writes "" back into a null summary before returning it,
	 * so the getter can change the object's state.
	 */
	public String getRecipeMainIngrrdient() {
		if (StringUtils.isEmpty(mainingredient)) {
			summary = summary == null ? "" : summary;
			return summary;
		}
		return mainingredient;
	}

	public String getNote() {
		// Returned as is; it is "" rather than null only after fix() has run.
		return note;
	}
}
