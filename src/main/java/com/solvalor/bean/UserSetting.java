/*
 * Holds a set of per-category setting flags as strings. Each flag is exposed as a boolean through
 * one shared check, check_state.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class UserSetting implements Serializable {
	public String suid;
	public String added;
	public String system;
	public String comment;
	public String fav;
	public String others;
	public String privately;
	public String likes;
	public String follow;
	public String commentzan;
	public String aboutusers;

	/**
	 * Only the exact string "1" counts as on; null, "0", "true" or any other text count as off.
	 */
	public boolean check_state(String input) {
		if (input == null) {
			return false;
		}
		if (input.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Each *_state accessor passes its own field to check_state, so every flag follows the same
	 * rule.
	 */
	public boolean added_state() {
		return check_state(added);
	}

	public boolean system_state() {
		return check_state(system);
	}

	public boolean comment_state() {
		return check_state(comment);
	}

	public boolean fav_state() {
		return check_state(fav);
	}

	public boolean others_state() {
		return check_state(others);
	}

	public boolean privately_state() {
		return check_state(privately);
	}

	public boolean aboutusers_state() {
		return check_state(aboutusers);
	}

	public boolean likes_state() {
		return check_state(likes);
	}

	public boolean follow_state() {
		return check_state(follow);
	}

	public boolean commentzan_state() {
		return check_state(commentzan);
	}

}
