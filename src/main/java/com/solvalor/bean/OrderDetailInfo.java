/*
 * Holds one order or prize-claim record as public strings and derives display labels from its
 * type, state, istask and mold codes. getTypeName, getStateName and get_ex_number call equals on
 * type, istask and mold directly. fix() must therefore run first to turn their nulls into empty
 * strings. The three state-based getters convert state the same way, so one numeric code selects
 * the date label, the status name and the tip together.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.Serializable;

public class OrderDetailInfo implements Serializable {

	public String id;
	public String cid;
	public String ctid;
	public String cprice;
	public String type;
	public String gold;
	public String mold;
	public String state;
	public String dateline;
	public String cname;
	public String cpicurl;
	public String eid;
	public String slname;
	public String address;
	public String province;
	public String city;
	public String district;
	public String tel;
	public String realname;
	public String istask;
	public String info;

	public String express;
	public String exnumber;
	
	/**
	 * Concatenates province, city, district and address with no separator, and includes district
	 * only when it is non-empty. fix() does not normalize province, city or district.
	 */
	public String getAddress(){
		String a=province+city+(!StringUtils.isEmpty(district)&&!district.equals(null)?district:"")+address;
		return a;
	}
	/**
	 * Returns true only when province, cid, tel, realname and address are all non-empty. The first
	 * empty one makes it return false.
	 */
	public boolean address_is_invalid(){
		if(StringUtils.isEmpty(province)){
			return false;
		}
		if(StringUtils.isEmpty(cid)){
			return false;
		}
		if(StringUtils.isEmpty(tel)){
			return false;
		}
		if(StringUtils.isEmpty(realname)){
			return false;
		}
		if(StringUtils.isEmpty(address)){
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces null with "" in every field except province, city and district. Empty values stay
	 * empty; they are not turned into "-1" as in MyMessageBean.
	 */
	public void fix() {
		if (istask == null) {
			istask = "";
		}
		if (info == null) {
			info = "";
		}
		if (eid == null) {
			eid = "";
		}
		if (id == null) {
			id = "";
		}
		if (cid == null) {
			cid = "";
		}
		if (ctid == null) {
			ctid = "";
		}
		if (type == null) {
			type = "";
		}
		if (gold == null) {
			gold = "";
		}
		if (mold == null) {
			mold = "";
		}
		if (express == null) {
			express = "";
		}
		if (exnumber == null) {
			exnumber = "";
		}
		if (address == null) {
			address = "";
		}
		if (tel == null) {
			tel = "";
		}
		if (realname == null) {
			realname = "";
		}
		if (state == null) {
			state = "";
		}
		if (dateline == null) {
			dateline = "";
		}
		if (cname == null) {
			cname = "";
		}
		if (cpicurl == null) {
			cpicurl = "";
		}
		if (cprice == null) {
			cprice = "";
		}
		if (slname == null) {
			slname = "";
		}
	}

	public String getTypeName() {
		if (type.equals("1")) {
			return "免费试用";
		} else if (type.equals("2")) {
			return "免费抽奖";
		} else if (type.equals("3")) {
			return "美粒兑换";
		}else if(type.equals("101")){
			return "活动奖品";
		}
		// Unrecognized codes are returned as the raw type text.
		return type;
	}

	public String getDatelineTag() {
		// Any state without a case yields "", including text that falls back to the default 0
		// passed here. States -8 and 9 share the same label.
		switch (StringUtils.toIntOrDefault(state, 0)) {
		case -9:
			return "退回时间：";
		case -8:
			return "截止领取时间：";
		case -2:
			return "订单完成时间：";
		case -1:
			return "失信标注：";
		case 1:
			return "创建时间：";
		case 2:
			return "审核时间：";
		case 3:
			return "发货时间：";
		case 4:
			return "收货时间：";
		case 9:
			return "截止领取时间：";
		default:
			return "";
		}
	}
	
	public String getDatelineFormat(){
		// dateline must hold decimal digits; Long.parseLong throws NumberFormatException
		// otherwise.
		return UiUtils.formatTime(Long.parseLong(dateline), "yyyy-MM-dd HH:mm:ss");
	}

	public String getStateName() {
		switch (StringUtils.toIntOrDefault(state, 0)) {
		case -9:
			return "退回申请";
		case -8:
			return "逾期未确认，放弃奖品";
		case -2:
			return "已完成";
		case -1:
			return "逾期未写评测";
		case 1:
			return "申请中";
		case 2:
			return "待发货";
		case 3:
			return "确认收货";
		case 4:
			// For state 4 the label depends on istask. Values 1 and 3 give the same text, 0 gives
			// "", and any other value falls back to the state-3 label.
			if(istask.equals("0")){
				return "";
			}else if(istask.equals("1")){
				return "写菜谱评测";
			}else if(istask.equals("2")){
				return "写话题评测";
			}else if(istask.equals("3")){
				return "写菜谱评测";
			}
			return "确认收货";
		case 9:
			return "领取奖品";
		default:
			return "";
		}
	}

	public String getStateTip() {
		// Only states 1, 3 and 9 produce a tip; every other state returns "".
		switch (StringUtils.toIntOrDefault(state, 0)) {
		case -9:
			return "";
		case -8:
			return "";
		case -2:
			return "";
		case -1:
			return "";
		case 1:
			return "通常每周发货一次，请耐心等待";
		case 2:
			return "";
		case 3:
			return "收到奖品后务必确认收货";
		case 4:
			return "";
		case 9:
			return "请在规定时间内领取奖品！";	
		default:
			return "";
		}
	}

	public String get_ex_Name() {
		
		return express;
	}

	public String get_ex_number() {
		// When mold is "3", a fixed label replaces the tracking number.
		if (mold.equals("3")) {
			return "领取";
		}
		return exnumber;
	}
}
