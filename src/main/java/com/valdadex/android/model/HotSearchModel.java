/*
 * Serializable search entry pairing a keyword with a type code, which getTypeName maps to a
 * display label.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class HotSearchModel implements Serializable{

	public String type;
	public String key;

	public HotSearchModel() {
	}

	/**
	 * Takes key before type, the reverse of the field order.
	 */
	public HotSearchModel(String key, String type) {
        this.key = key;
        this.type = type;
    }

	/**
	 * type must be non-null, because switching on a null String throws; an unknown type gets an
	 * empty label.
	 */
	public String getTypeName() {
		switch (type) {
			case "recipe":
				return "菜谱";
			case "mofang":
				return "专题";
            case "pai":
                return "帖子";
            case "user":
                return "会员";
            case "ingredient":
                return "食材";
            case "collect":
                return "菜单";
		}
		return "";
	}

	@Override
	public String toString() {
		// Joins type and key with no separator.
		return type + key;
	}
}
