package com.solvalor.adapter;

import android.app.Activity;

import com.solvalor.activity.LuckyMeiliMallDetails;
import com.solvalor.activity.LuckyTestDetailsActivity;
import com.solvalor.bean.EventLotteryIng;

import java.util.ArrayList;

/** Goods of one kind (2: tests that earn meili, 3: goods to exchange for meili): CloverAdapter's rows. */
public class CloverListAdapter extends CloverAdapter {

	public CloverListAdapter(Activity activity, int type) {
		super(activity, new ArrayList<EventLotteryIng>(), type == 3 ? "立即兑换" : "立即测试",
				type == 3 ? LuckyMeiliMallDetails.class : LuckyTestDetailsActivity.class);
	}

	@SuppressWarnings("rawtypes")
	public void setPageData(int page, ArrayList list) {
		setData(page, list);
	}
}
