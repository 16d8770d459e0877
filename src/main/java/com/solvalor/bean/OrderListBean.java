/*
 * Holds one row of an order list. Its getters return "" instead of null for missing type or state,
 * and they map those codes to labels with plain string comparison.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class OrderListBean implements Serializable {
	public String id;
	public String cid;
	public String ctid;
	public String cname;
	public String cprice;
	public String cpicurl;
	public String type;
	public String state;
	public String gold;

	public String getTypeName() {
		if (type == null) {
			return "";
		}
		if (type.equals("1")) {
			return "免费试用";
		} else if (type.equals("2")) {
			return "免费抽奖";
		} else if (type.equals("3")) {
			return "美粒兑换";
		} else if (type.equals("101")) {
			return "活动奖品";
		}
		return "";
	}

	public String getType() {
		if (type == null) {
			return "";
		}
		return type;
	}

	public String getState() {
		if (state == null) {
			return "";
		}
		return state;
	}

	/**
	 * Unmatched states, for example "-2", are returned as raw text. This mapping labels fewer
	 * states than OrderDetailInfo.getStateName and uses different wording for some of them.
	 */
	public String getStateName() {
		if (state == null) {
			return "";
		}
		if (state.equals("9")) {
			return "领取";
		} else if (state.equals("4")) {
			return "写评测";
		} else if (state.equals("3")) {
			return "确认收获";
		} else if (state.equals("2")) {
			return "待发货";
		} else if (state.equals("1")) {
			return "申请中";
		} else if (state.equals("-1")) {
			return "未评测";
		} else if (state.equals("9")) {
			return "领取";
		}
		return state;
	}
}
