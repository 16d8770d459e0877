/*
 * Serializable record of one tip: id, weights, uid, type and tipname, all Strings.
 */
package com.solvalor.bean;

import java.io.Serializable;

/**
 * 热门提示
 */
public class PaiTipsInfo implements Serializable {
	
	public String id;
	public String weights;
	public String uid;
	public String type;
	public String tipname;
}
