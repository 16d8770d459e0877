/*
 * Serializable holder for a recipe entered on the device, passed whole through an Intent extra.
 * The step activity reads name and steps, where each step map carries "text" and "pic". The lists
 * start empty, so readers can iterate them without a null check.
 */
package com.solvalor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipeUploadInfo implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public ArrayList<HashMap<String, String>> cookers = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> supplies = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> supplies1 = new ArrayList<HashMap<String, String>>();
	public String type;// 菜谱分类
	public String during;// 大致用时
	public String name;
	public String classid;
	public String cover;
	public String tips;// 菜谱简介
	public String cuisine;// 菜系
	public String level;// 难度
	public String technics;// 制作工艺
	public String mood;

	public String os;
	public String device;
	public String version;
	public String activityid;
	public String asid;

}
