/*
 * Top level of a three-level material tree: a category header with its sort and pinyin strings,
 * plus a list of child groups that is null until set.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class MainRecipeMaterialModle implements Serializable {

	/** 分类类型 **/
	public String pcategory = null;
	/** 分类排序 **/
	public String psort = null;
	/** 分类拼音 **/
	public String ppinyin = null;

	/** 分类数据 **/
	public ArrayList<MainRecipeMaterialModleChild> childs = null;
}
