/*
 * Serializable holder for one step: an image, a position index, a step id and message text.
 */
package com.valdadex.android.modle;

import java.io.Serializable;

public class RecipeUploadMamagerStepModle implements Serializable{

	public String img;
	public int index;
	public String stepid;
	public String msg;
}
