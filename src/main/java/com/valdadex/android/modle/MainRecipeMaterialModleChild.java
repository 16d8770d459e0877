/*
 * Middle level of the material tree, grouping grandson entries under a category name, with helpers
 * that create empty instances.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class MainRecipeMaterialModleChild implements Serializable {

	/** 分类名称 **/
	public String category = null;
	/** 分类拼音 **/
	public String cpinyin = null;
	/** 食材数量 **/
	public String num = null;
	/** 分类数据 **/
	public ArrayList<MainRecipeMaterialModleGrandson> childs = null;

	/**
	 * Neither factory reads the receiver; each returns a fresh, empty object.
	 */
	public MainRecipeMaterialModleChild newInstance_MainRecipeMaterialModleChild() {
		return new MainRecipeMaterialModleChild();
	}

	public MainRecipeMaterialModleGrandson newInstance_grandson() {
		return new MainRecipeMaterialModleGrandson();
	}

}
