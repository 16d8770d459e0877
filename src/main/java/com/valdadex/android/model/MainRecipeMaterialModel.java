/*
 * Serializable top level of a material tree, holding its child entries in childs.
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainRecipeMaterialModel implements Serializable {

	public String psort;
	public String ppinyin;
	public String pcategory;
	public ArrayList<MainRecipeMaterialModelChild> childs;

}
