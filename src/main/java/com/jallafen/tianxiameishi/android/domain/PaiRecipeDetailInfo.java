/*
 * Serializable detail record for one recipe post, built on BaseInfo's error code and text. Every
 * field is private with a plain getter and setter. String fields start as "", and collnum and
 * viewnum start as "0", so reading a record before any setter runs gives those values instead of
 * null. The ingredient and step lists start empty; their setters replace the list reference, and
 * their getters hand out the stored list itself.
 */
package com.jallafen.tianxiameishi.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PaiRecipeDetailInfo extends BaseInfo implements Serializable {
	/**
	 * Fixed serial version. Changing it makes serialized forms of existing records fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";

	private String uid = "";

	private String username = "";

	private String type = "";

	private String version = "";

	private String os = "";

	private String device = "";

	private String name = "";

	private String cover = "";

	private String mood = "";

	private String avatar = "";

	private String supportnum = "";

	private String replynum = "";

	/**
	 * These counts start at "0" rather than "", so they can be shown or parsed as a number before
	 * the server fills them in.
	 */
	private String collnum = "0";

	private String viewnum = "0";

	private String time = "";

	private String isFav = "";

	private String isLike = "";

	private String isFollow = "";

	private String tips = "";

	private String cuisine = "";

	private String technics = "";

	private String cookers = "";

	private String level = "";

	private String during = "";

	private String state = "";

	/**
	 * Each item is one string map. The list becomes null only if setIngredient is passed null.
	 */
	private ArrayList<HashMap<String, String>> ingredient = new ArrayList<HashMap<String, String>>();

	private ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();

	public String getAvatar() {
		return avatar;
	}

	public String getCollnum() {
		return collnum;
	}

	public String getCookers() {
		return cookers;
	}

	public String getCover() {
		return cover;
	}

	public String getCuisine() {
		return cuisine;
	}

	public String getDevice() {
		return device;
	}

	public String getDuring() {
		return during;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this record.
	 */
	public ArrayList<HashMap<String, String>> getIngredient() {
		return ingredient;
	}

	public String getIsFav() {
		return isFav;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public String getIsLike() {
		return isLike;
	}

	public String getLevel() {
		return level;
	}

	public String getMood() {
		return mood;
	}

	public String getName() {
		return name;
	}

	public String getOs() {
		return os;
	}

	public String getReplynum() {
		return replynum;
	}

	public String getState() {
		return state;
	}

	public ArrayList<HashMap<String, String>> getSteps() {
		return steps;
	}

	public String getSupportnum() {
		return supportnum;
	}

	public String getTechnics() {
		return technics;
	}

	public String getTime() {
		return time;
	}

	public String getTips() {
		return tips;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getVersion() {
		return version;
	}

	public String getViewnum() {
		return viewnum;
	}

	/**
	 * Setters store what they receive as is, null included, so the "" defaults hold only until a
	 * setter is called.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCollnum(String collnum) {
		this.collnum = collnum;
	}

	public void setCookers(String cookers) {
		this.cookers = cookers;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setDuring(String during) {
		this.during = during;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show up here.
	 */
	public void setIngredient(ArrayList<HashMap<String, String>> ingredient) {
		this.ingredient = ingredient;
	}

	public void setIsFav(String isFav) {
		this.isFav = isFav;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSteps(ArrayList<HashMap<String, String>> steps) {
		this.steps = steps;
	}

	public void setSupportnum(String supportnum) {
		this.supportnum = supportnum;
	}

	public void setTechnics(String technics) {
		this.technics = technics;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}

}
