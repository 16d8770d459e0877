/*
 * Serializable category group: a tag id and name with its list of child tags.
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.List;

public class MainRecipeClassify implements Serializable{

	public String tagid;
	public String tagname;
	public List<MainRecipeClassfyChild> categorylist;

}
