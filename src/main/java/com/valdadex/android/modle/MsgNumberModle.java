/*
 * Holds five unread-count buckets; the getters cap each one at 99 for badges, while hasMainIcon
 * tests the uncapped fields.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

/**
 * 消息小气泡数量信息
 * 
 */
public class MsgNumberModle implements Serializable {

	public int aboutusers = 0;
	public int comment = 0;
	public int other = 0;
	public int privately = 0;
	public int system = 0;

	/**
	 * 最多99
	 * 
	 * @param value
	 * @return
	 */
	private int getMaxInt(int value) {
		// 150 becomes 99; 99 and below, including negatives, pass through unchanged.
		return value > 99 ? 99 : value;
	}

	public int getAboutusers() {
		return getMaxInt(aboutusers);
	}

	public int getComment() {
		return getMaxInt(comment);
	}

	public int getOther() {
		return getMaxInt(other);
	}

	public int getPrivately() {
		return getMaxInt(privately);
	}

	public int getSystem() {
		return getMaxInt(system);
	}

	public boolean hasMainIcon() {
		// Reads the raw fields rather than the capped getters; the result is the same, because the
		// cap never lowers a positive value to zero.
		return this.system > 0 || this.privately > 0 || this.aboutusers > 0 || this.comment > 0 || this.other > 0;
	}
}
