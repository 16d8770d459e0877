/*
 * Holds a user's name, phone and address fields. Nulls and the literal text "null" are turned into
 * empty strings before the fields are checked for completeness.
 */
package com.solvalor.bean;

import com.solvalor.sdk.common.util.StringUtils;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
	public String username;
	public String realname;
	public String province;
	public String city;
	public String district;
	public String address;
	public String tel;

	public void fix() {
		// The text "null" is treated like a missing value, so a field that arrived as that word is
		// cleared.
		if (username == null || username.equals("null")) {
			username = "";
		}
		if (realname == null || realname.equals("null")) {
			realname = "";
		}
		if (province == null || province.equals("null")) {
			province = "";
		}
		if (city == null || city.equals("null")) {
			city = "";
		}
		if (district == null || district.equals("null")) {
			district = "";
		}
		if (address == null || address.equals("null")) {
			address = "";
		}
		if (tel == null || tel.equals("null")) {
			tel = "";
		}
	}

	/**
	 * Returns true only when realname, tel, province, city and address are all non-empty according
	 * to StringUtils.isEmpty; username and district are not checked. fix() runs first, so this
	 * call also rewrites the fields.
	 */
	public boolean is_invalid() {
		fix();
		if (StringUtils.isEmpty(realname) || StringUtils.isEmpty(tel)
				|| StringUtils.isEmpty(province) || StringUtils.isEmpty(city)
				|| StringUtils.isEmpty(address)) {
			return false;
		}
		return true;
	}
}
