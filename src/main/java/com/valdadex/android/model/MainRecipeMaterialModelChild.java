/*
 * Serializable middle level of the material tree, holding grandson entries in childs.
 */
package com.valdadex.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainRecipeMaterialModelChild implements Serializable {

	public String category;
	public String num;
	public String cpinyin;
	public ArrayList<MainRecipeMaterialModelGrandson> childs;

	/**
	 * Both factory methods ignore this instance and simply return new, empty objects.
	 */
	public MainRecipeMaterialModelChild newInstance_MainRecipeMaterialModelChild() {
		return new MainRecipeMaterialModelChild();
	}

	public MainRecipeMaterialModelGrandson newInstance_grandson() {
		return new MainRecipeMaterialModelGrandson();
	}
}
