/*
 * Goods-upload record that toString() turns into a JSON object string. fix() first overwrites uid
 * and username from UserSession and replaces null fields with "" or an empty pics list; toString()
 * then escapes each value and renders pics through getPics_Json().
 */
package com.solvalor.bean;

import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;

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
		return "{\"taobaokeid\":\"" + StringUtils.escapeJson(taobaokeid) + "\""
				+ ", \"cname\":\"" + StringUtils.escapeJson(cname) + "\""
				+ ", \"cprice\":\"" + StringUtils.escapeJson(cprice) + "\""
				+ ", \"brandname\":\"" + StringUtils.escapeJson(brandname) + "\""
				+ ", \"tbshopname\":\"" + StringUtils.escapeJson(tbshopname) + "\""
				+ ", \"mprice\":\"" + StringUtils.escapeJson(mprice) + "\""
				+ ", \"oprice\":\"" + StringUtils.escapeJson(oprice) + "\""
				+ ", \"pics\":" + getPics_Json() + ""
				+ ", \"uid\":\"" + StringUtils.escapeJson(uid) + "\""

				+ ", \"username\":\"" + StringUtils.escapeJson(username) + "\""
				+ ", \"cpicurl\":\"" + StringUtils.escapeJson(cpicurl) + "\""
				+ ", \"classifyid\":\"" + StringUtils.escapeJson(classifyid) + "\""
				+ ", \"subclassifyid\":\"" + StringUtils.escapeJson(subclassifyid) + "\""
				+ ", \"recommend\":\"" + StringUtils.escapeJson(recommend) + "\""
				+ ", \"sellertype\":\"" + StringUtils.escapeJson(sellertype) + "\"}";
	}

	/**
	 * Builds the JSON array for pics: null or empty gives "[]", and ["a.jpg", "b.jpg"] gives
	 * ["a.jpg","b.jpg"], with each item escaped.
	 */
	private String getPics_Json() {
		if (pics == null || pics.isEmpty()) {
			return "[]";
		}

		String result = "[";
		for (int i = 0; i < pics.size(); i++) {
			result += "\"" + StringUtils.escapeJson(pics.get(i)) + "\"";
			// A closing bracket follows the last item and a comma follows every other one, so no
			// trailing comma is written.
			if (i == pics.size() - 1) {
				result += "]";
			} else {
				result += ",";
			}
		}
		return result;
	}

	public void fix() {
		// uid and username are always overwritten from UserSession, even if they were already set.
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

		// An empty list makes getPics_Json() return "[]".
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
