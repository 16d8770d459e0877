/*
 * Holds one row built by RecipeBigPicGridAdapter.setData: the entries that row shows, and an
 * optional Baidu native ad that getView renders in their place.
 */
package com.solvalor.adapter;

import com.baidu.mobad.feeds.NativeResponse;
import com.solvalor.bean.HomeRecipeGridData;

import java.io.Serializable;
import java.util.ArrayList;

class ItemDataInfo implements Serializable {
	
	final RecipeBigPicGridAdapter adapter;
	/**
	 * 该行的百度原生广告数据
	 */
	public NativeResponse baiduAd_data;
	/**
	 * 该行展示的菜谱或广告数据
	 */
	public ArrayList<HomeRecipeGridData> list;
	
	public ItemDataInfo(RecipeBigPicGridAdapter adapter){
		this.adapter = adapter;
		list = new ArrayList<HomeRecipeGridData>();
	}
}
