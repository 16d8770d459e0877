package com.solvalor.bean;

import com.solvalor.sdk.UserSession;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadGoodsInfo implements Serializable {
	public String taobaokeid;	//	商品id
	public String cname;	//	商品名称
	public String cprice;	//	商品价格
	public String brandname;	//	品牌名称
	public String tbshopname;	//	店铺名称
	public String mprice;	//	原来的价格
	public String oprice;	//	优惠券额度
	public String cpicurl;
	public ArrayList<String> pics;//	图片文件名
	public String classifyid;//	编辑类型
	public String subclassifyid;//	分类id
	public String recommend;//	是否推荐
	public String sellertype;//	0为taobao 1为tmall

	public String uid;
	public String username;

	/**
	 * Builds a JSON object by joining strings; quotes, backslashes and control characters in the
	 * values are escaped. A null field shows as "null" inside quotes, so call fix() first to get
	 * empty strings.
	 */
	@Override
	public String toString() {
		return "{\"taobaokeid\":\"" + esc(taobaokeid) + "\""
				+ ", \"cname\":\"" + esc(cname) + "\""
				+ ", \"cprice\":\"" + esc(cprice) + "\""
				+ ", \"brandname\":\"" + esc(brandname) + "\""
				+ ", \"tbshopname\":\"" + esc(tbshopname) + "\""
				+ ", \"mprice\":\"" + esc(mprice) + "\""
				+ ", \"oprice\":\"" + esc(oprice) + "\""
				+ ", \"pics\":" + getPics_Json() + ""
				+ ", \"uid\":\"" + esc(uid) + "\""

				+ ", \"username\":\"" + esc(username) + "\""
				+ ", \"cpicurl\":\"" + esc(cpicurl) + "\""
				+ ", \"classifyid\":\"" + esc(classifyid) + "\""
				+ ", \"subclassifyid\":\"" + esc(subclassifyid) + "\""
				+ ", \"recommend\":\"" + esc(recommend) + "\""
				+ ", \"sellertype\":\"" + esc(sellertype) + "\"}";
	}

	/**
	 * For example, pics ["a.jpg","b.jpg"] gives ["a.jpg","b.jpg"] with each name quoted, and null
	 * or empty gives [].
	 */
	private String getPics_Json() {
		if (pics == null || pics.isEmpty()) {
			return "[]";
		}

		String result = "[";
		for (int i = 0; i < pics.size(); i++) {
			result += "\"" + esc(pics.get(i)) + "\"";
			// The closing bracket follows the last element, so no trailing comma appears.
			if (i == pics.size() - 1) {
				result += "]";
			} else {
				result += ",";
			}
		}
		return result;
	}

	private static String esc(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * uid and username are always overwritten from UserSession, replacing any earlier values.
	 * Other null fields become "", and pics becomes an empty list.
	 */
	public void fix() {
		uid = UserSession.getUserId();
		username = UserSession.getUserName();
		if (taobaokeid == null) {
			taobaokeid = "";
		}
		if (cname == null) {
			cname = "";
		}
		if (cprice == null) {
			cprice = "";
		}
		if (brandname == null) {
			brandname = "";
		}
		if (tbshopname == null) {
			tbshopname = "";
		}
		if (mprice == null) {
			mprice = "";
		}
		if (oprice == null) {
			oprice = "";
		}

		if (pics == null) {
			pics = new ArrayList<String>();
		}
		if (cpicurl == null) {
			cpicurl = "";
		}
		if (classifyid == null) {
			classifyid = "";
		}
		if (subclassifyid == null) {
			subclassifyid = "";
		}
		if (recommend == null) {
			recommend = "";
		}
		if (sellertype == null) {
			sellertype = "";
		}
	}
}
