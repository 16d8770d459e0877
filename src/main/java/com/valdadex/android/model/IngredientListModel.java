/*
 * Serializable data holder for one ingredient in a list, with every value kept as a string.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class IngredientListModel implements Serializable{

	public String id;
	public String type;
	public String pinyin;
	public String ename;
	public String name;
	public String summary;
	public String dateline;
	public String viewnum;
	public String imgs;

}
