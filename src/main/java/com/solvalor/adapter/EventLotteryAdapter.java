package com.solvalor.adapter;

import android.app.Activity;

import com.solvalor.activity.LuckyDetailsActivity;
import com.solvalor.bean.EventLotteryIng;

import java.util.List;

/** The lotteries running now, as the sign-in center shows them: CloverAdapter's rows. */
public class EventLotteryAdapter extends CloverAdapter {

	public EventLotteryAdapter(Activity activity, List<EventLotteryIng> items) {
		super(activity, items, "立即抽奖", LuckyDetailsActivity.class);
	}
}
