/*
 * Groups a tag id and name with the child categories under it; the list stays null until it is
 * assigned.
 */
package com.valdadex.android.modle;

import java.io.Serializable;
import java.util.List;

public class MainRecipeClassify implements Serializable {

	/** 类别编号 **/
	public String tagid = null;
	/** 类别名称 **/
	public String tagname = null;

	/** 类别列表 **/
	public List<MainRecipeClassfyChild> categorylist = null;

}
