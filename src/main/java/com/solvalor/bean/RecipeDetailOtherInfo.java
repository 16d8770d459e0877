/*
 * Read-state counters and flags for a recipe. fix() sets each null field to "0"; a field that is
 * an empty string is left unchanged.
 */
package com.solvalor.bean;

import java.io.Serializable;

public class RecipeDetailOtherInfo implements Serializable{
	public String replynum;
	public String collnum;
	public String islike;
	public String isfav;
	public String israting;

	public void fix(){
		if(replynum == null){
			replynum = "0";
		}
		if(collnum == null){
			collnum = "0";
		}
		if(islike == null){
			islike = "0";
		}
		if(israting == null){
			israting = "0";
		}
		if(isfav == null){
			isfav = "0";
		}
	}
}
