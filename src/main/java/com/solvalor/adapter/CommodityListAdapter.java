package com.solvalor.adapter;

import android.app.Activity;

import com.solvalor.activity.LuckyTestDetailsActivity;
import com.solvalor.bean.EventLotteryIng;

import java.util.List;

/** The tests that earn meili, as the sign-in center shows them: CloverAdapter's rows. */
public class CommodityListAdapter extends CloverAdapter {

	public CommodityListAdapter(List<EventLotteryIng> items, Activity activity) {
		super(activity, items, "立即测试", LuckyTestDetailsActivity.class);
	}
}
