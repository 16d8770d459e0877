/*
 * Turns a flat list of grid entries into rows for a list view. setData puts consecutive recipes in
 * pairs and gives each ad entry a row of its own. getView shows a row's Baidu native ad view when
 * one can be built; otherwise it inflates the two-cell layout and binds the row's entries through
 * RecipeGridViewHolder. reportClick turns ids into analytics events through the map given to
 * setIdMap, and Baidu rows need setBaiduAdId before they are shown.
 */
package com.solvalor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.HomeRecipeGridData;
import com.solvalor.core.MSCApp;
import com.solvalor.fragment.BaseFragment;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.BaiduAdManager.BAIDUAD_ID;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜谱流大图模式下适配器
 *
 */
public class RecipeBigPicGridAdapter extends BaseAdapter{

	/** Told when the ad cell of a row is tapped. */
	public interface AdListener {
		void onAdClick(Admagic_home ad);
	}

	int columnCount;
	private ArrayList<ItemDataInfo> items = new ArrayList<ItemDataInfo>();
	BaseFragment fragment;
	/**
	 * Maps "ad"+id or "recipe"+id to the number appended to event names; null or empty turns
	 * reporting off.
	 */
	private HashMap<String, Integer> idMap;
	public AdListener adListener = null;
	private BAIDUAD_ID baiduAdId;

	public RecipeBigPicGridAdapter(BaseFragment fragment, ArrayList<HomeRecipeGridData> arrayList, int columnCount, AdListener adListener){
		setData(arrayList);
		this.columnCount = columnCount;
		this.fragment = fragment;
		this.adListener = adListener;
	}
	
	public void setIdMap(HashMap<String, Integer> idMap) {
		this.idMap = idMap;
	}
	
	public void setBaiduAdId(BAIDUAD_ID baiduAdId) {
		this.baiduAdId = baiduAdId;
	}
	
	/**
	 * Rebuilds every row, then notifies the view. Example: recipes R1, R2, R3, ad A1 and recipe R4
	 * give the rows [R1,R2], [R3], [A1], [R4].
	 */
	public void setData(ArrayList<HomeRecipeGridData> arrayList){
		if(arrayList == null || arrayList.isEmpty())
		{
			items.clear();
			notifyDataSetChanged();
			return;
		}
		items.clear();
		ItemDataInfo iteminfo = null;
		for(int i=0; i<arrayList.size(); i++){
			if(iteminfo == null){
				iteminfo = new ItemDataInfo(this);
			}
			// A Baidu ad on any entry is attached to the row being built; if that row never gets
			// an entry, it and its ad are dropped.
			if(arrayList.get(i).baiduAd_data != null){
				iteminfo.baiduAd_data = arrayList.get(i).baiduAd_data;
			}
				
			if(arrayList.get(i).recipe_data != null){
				iteminfo.list.add(arrayList.get(i));
				// 每行最多两个菜谱，最后一个元素时收尾
				if(iteminfo.list.size() == 2 || i == arrayList.size()-1){
					items.add(iteminfo);
					iteminfo = null;
				}
			}
			else if(arrayList.get(i).ad_data != null){
				// 广告单独占一行
				if(!iteminfo.list.isEmpty()){
					items.add(iteminfo);
					iteminfo = new ItemDataInfo(this);
				}
				iteminfo.list.add(arrayList.get(i));
				items.add(iteminfo);
				iteminfo = null;
			}

		}
		if(iteminfo != null && !iteminfo.list.isEmpty()){
			items.add(iteminfo);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed this way: every position gives null and id 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemDataInfo itemData = null;
		itemData = items.get(position);
		if (null != itemData.baiduAd_data) {
			try {
				view = BaiduAdManager.getInstance().makeAdView(baiduAdId,
						itemData.baiduAd_data);
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			if (null != view) {
				// Pads the ad view by 10dp left and right and 20dp on top, with none below.
				view.setPadding(UiUtils.dpToPx(fragment.getActivity(), 10.0F),
						UiUtils.dpToPx(fragment.getActivity(), 20.0F),
						UiUtils.dpToPx(fragment.getActivity(), 10.0F), 0);
				return view;
			}
			// 百度广告视图获取失败时，改用上一行的数据
			if (position > 0) {
				itemData = items.get(position - 1);
			}
		}
		
		// 没有 id 的复用视图不可复用
		if (null != convertView && convertView.getId() == -1) {
			view = null;
		} else {
			view = convertView;
		}
		RecipeGridViewHolder holder=null;
		if (view==null) {
			view = fragment.getActivity().getLayoutInflater().inflate(R.layout.item_recipebigpic_two, null);
			holder = new RecipeGridViewHolder(this, view);
			view.setTag(holder);
		}else{
			holder = (RecipeGridViewHolder)view.getTag();
		}
		holder.bind(itemData.list);
		return view;
	}

	/**
	 * Logs nothing unless the matching key is in idMap. Example: id "15" with isAd false and
	 * "recipe15" mapped to 3 sends the event 菜谱_菜谱流_3.
	 */
	final void reportClick(String id, boolean isAd) {
		if(idMap != null && !idMap.isEmpty()){
			if(isAd){
				if(idMap.containsKey("ad"+id)){
					MSCApp.onEvent(
							"菜谱_广告流_" + java.lang.String.valueOf(idMap.get("ad"+id)),
							"菜谱_广告流");
				}
			}else{
				if(idMap.containsKey("recipe"+id)){
					MSCApp.onEvent(
							"菜谱_菜谱流_" + java.lang.String.valueOf(idMap.get("recipe"+id)),
							"菜谱_菜谱流");
				}
			}
		}
	}


}
