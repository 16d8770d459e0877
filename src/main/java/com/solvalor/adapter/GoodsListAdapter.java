package com.solvalor.adapter;

import android.support.v4.app.Fragment;

import com.solvalor.bean.ZhenGoodsItemData;

import java.util.List;

/** Goods rows of a fragment's lists: GoodsAdapter's rows. */
public class GoodsListAdapter extends GoodsAdapter {

	public GoodsListAdapter(Fragment fragment, List<ZhenGoodsItemData> items, int screenWidth) {
		super(fragment.getActivity(), items, screenWidth);
	}
}
