/*
 * Holds one recipe-upload step's id, image and text strings, with an int index that defaults to 0.
 */
package com.valdadex.android.model;

import java.io.Serializable;

public class RecipeUploadMamagerStepModel implements Serializable {
	public String	stepid;
	public String	img;
	public String	msg;
	
	public int		index	= 0;							// 只用于排序
}
