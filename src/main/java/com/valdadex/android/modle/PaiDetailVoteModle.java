/*
 * Vote attached to a note: the option list, the ids the user picked (useroption) and how many
 * picks are allowed (choosenum). init() should run before use, since it creates both lists,
 * defaults choosenum to "1" and an empty title to a generic label. It also sets userSelectAble so
 * a user who has already voted cannot pick again. checkBoxClick applies the single- and
 * multi-choice rules to useroption, and getProgress turns vote counts into an integer percentage.
 */
package com.valdadex.android.modle;

import android.content.Context;

import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class PaiDetailVoteModle implements Serializable {
	public String id;
	public String title;
	public String pid;
	public String dateline;
	public String deadline;
	// 是否已结束。0，未结束，1已经结束。

	public String isdeadtime;
	public String choosenum;
	// 已参与人数
	public String partnum;

	public ArrayList<String> useroption;
	/**
	 * Overwritten by init(): it is true only when useroption is empty, meaning the user has not
	 * voted yet.
	 */
	public boolean userSelectAble = true;

	public ArrayList<VoteChild> optionlist;

	/**
	 * Non-static inner class; num holds the vote count as a string and istrue holds a "1" flag.
	 */
	public class VoteChild implements Serializable {
		public String id;

		public String title;
		// 已投票人数
		public String num;
		public String pid;
		public String idx;

		public String istrue;

		public boolean istrue() {
			return istrue != null && istrue.equals("1");
		}
	}

	public String getTitleWithChooseNum() {
		// Compares the parsed count: 1 gives a single-choice suffix, a count equal to the option
		// total gives a multi-choice suffix, and anything else gives "at most N" using the raw
		// choosenum; e.g. 4 options with choosenum "2" gives "(最多2项)".
		return title + (getChooseNum() == 1 ? "(单选)" : getChooseNum() == optionlist.size() ? "(多选)" : "(最多" + choosenum + "项)");
	}

	public int getChooseNum() {
		// Parses choosenum, passing 1 as the fallback.
		return StringUtils.parseInt(choosenum, 1);
	}

	public boolean isSelected(int position) {
		// Matches by option id; position must be within optionlist.
		return useroption != null && !useroption.isEmpty() && useroption.contains(optionlist.get(position).id);
	}

	/**
	 * Returns true when the selection changed. Tapping a picked option unpicks it only in
	 * multi-choice; tapping a new option replaces the pick in single-choice, and in multi-choice
	 * it is refused with a toast when the limit is reached. E.g. choosenum "2" with a and b
	 * picked: tapping c shows the toast and returns false.
	 */
	public boolean checkBoxClick(Context context, int position) {

		if (useroption == null) {
			useroption = new ArrayList<String>();
		}

		if (useroption.contains(optionlist.get(position).id)) {
			// A count of 0 or below is treated like single choice here, so a picked option cannot
			// be cleared.
			if (getChooseNum() <= 1) {
				return false;
			} else {
				useroption.remove(optionlist.get(position).id);
			}
		} else {

			if (getChooseNum() == 1) {
				useroption.clear();
			} else if (useroption.size() == getChooseNum()) {
				ToastUtil.showToast(context, "最多选择" + getChooseNum() + "项");
				return false;
			}

			useroption.add(optionlist.get(position).id);

		}
		return true;
	}

	public int getProgress(String allPartnum) {
		// Returns allPartnum as an integer percentage of the summed option counts, truncated; e.g.
		// "30" against options "10", "20", "30" (total 60) gives 50. An input that parses to 0
		// returns 0 at once.
		int num = StringUtils.parseInt(allPartnum, 0);
		if (num == 0) {
			return 0;
		}

		int total = 0;
		for (VoteChild voteChild : optionlist) {
			total += StringUtils.parseInt(voteChild.num, 0);
		}

		return num * 100 / total;
	}

	public boolean isdeadtime() {
		// True only for "1", which marks the vote as finished.
		return isdeadtime != null && isdeadtime.equals("1");
	}

	public void init() {
		if (optionlist == null) {
			optionlist = new ArrayList<PaiDetailVoteModle.VoteChild>();
		}
		if (useroption == null) {
			useroption = new ArrayList<String>();
		}

		// Must come after useroption is created so that isEmpty() has a list to check.
		userSelectAble = useroption.isEmpty();

		if (choosenum == null) {
			choosenum = "1";
		}

		if (StringUtils.isEmpty(title)) {
			title = "投票";
		}
	}
}
