/*
 * Lists tasks for one tab, "me", "done" or "ignore", given as tabType. Each row shows a cover
 * image, title, a date line and a reward line. The tab decides both the empty-list text and how
 * the date line is written. Tapping a row opens the task detail by taskid.
 */
package com.valdadex.android.adapter;

import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.DutyDetailActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.DutyListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class DutyListAdapter extends BaseQuickAdapter<DutyListModle, BaseViewHolder> {

	private MscBaseActivity activity;     // 宿主 Activity
	private int iconSize;          // 封面尺寸（80dp 对应的像素）
    /**
     * Only "me", "done" and "ignore" are handled. Any other value leaves the empty view without
     * text and the date line blank.
     */
    private String tabType;

    // 高亮标签（供 setRewardText 拼接）
    private String highlightOpenTag = "<font color='#ff6767'>+";
    private String highlightCloseTag = "</font>";

	public DutyListAdapter(MscBaseActivity activity, String tabType){
		super(R.layout.item_dutylist);
		this.activity = activity;
		this.tabType = tabType;
		// 预计算封面尺寸
		this.iconSize = MscTools.dpToPx(activity, 80.0F);
		// Runs after tabType is assigned because the empty text depends on it.
		initEmptyView();
		setOnItemClickListener((adapter2, view, position) -> {
			DutyDetailActivity.launch(activity, getItem(position).taskid);
		});
	}

	private void initEmptyView() {
		TextView empty = new TextView(activity);
		empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		empty.setTextColor(0xff777777);
		empty.setTextSize(16);
		empty.setGravity(Gravity.CENTER);
		if (tabType.equals("me")) {
			empty.setText("暂时没有任务");
		} else if (tabType.equals("done")) {
			empty.setText("还没有已完成的任务");
		} else if (tabType.equals("ignore")) {
			empty.setText("没有已忽略的任务");
		}
		setEmptyView(empty);
	}

	// 设置奖励文字
	private void setRewardText(TextView tv, DutyListModle model) {
		String rewards = "";
		// 构建奖励文字，动态高亮
		if (model.credit > 0) {
			rewards = "成长值 " + highlightOpenTag + model.credit + highlightCloseTag;
		}
		if (model.luckdraw > 0) {
			if (!StringUtils.isEmpty(rewards)) {
				rewards += "；";
			}
			rewards += " 幸运草 " + highlightOpenTag + model.luckdraw + highlightCloseTag;
		}
		if (model.gold > 0) {
			if (!StringUtils.isEmpty(rewards)) {
				rewards += "；";
			}
			rewards += " 美粒 " + highlightOpenTag + model.gold + highlightCloseTag;
		}
		// Html.fromHtml renders the font tags as colored spans. When no reward is above zero, the
		// text is empty.
		tv.setText(Html.fromHtml(rewards));
	}

	// 判断任务是否有完整的时间范围（tabType=="me" 时有意义）
	private boolean hasTimeRange(DutyListModle model) {
		// Both timestamps must be positive. A zero on either side counts as no range.
		return model.starttime > 0 && model.endtime > 0;
	}

	// 设置日期文字
	private void setDateText(TextView tv, DutyListModle model) {
		String date = "";
		if (tabType.equals("me")) {
			if (hasTimeRange(model)) {
				// 有有效时间段时展示起止日期
				date = MscTools.formatTimestamp(model.starttime, "yyyy年MM月dd日");
				String endDate = MscTools.formatTimestamp(model.endtime, "yyyy年MM月dd日");
				// The text before the first "年" is the year. When start and end share it, the end
				// date drops its year part and shows only the month and day.
				if (date.substring(0, date.indexOf("年")).equals(endDate.substring(0, endDate.indexOf("年")))) {
					date = date + " - " + endDate.substring(endDate.indexOf("年") + 1);
				} else {
					date = date + " - " + endDate;
				}
			} else {
				// 时间无效时展示任务备注文字
				date = model.note;
			}
		} else if (tabType.equals("done")) {
			// Finished and ignored tasks show the relative time of dateline, followed by a suffix
			// for the tab.
			date = MscTools.formatRelativeTime(model.dateline) + "完成";
		} else if (tabType.equals("ignore")) {
			date = MscTools.formatRelativeTime(model.dateline) + "忽略";
		}
		tv.setText(date);
	}

	@Override
	protected void convert(BaseViewHolder helper, DutyListModle item) {
		ImageView cover = helper.getView(R.id.item_dutylist_img);
		// The cover is requested at the precomputed 80dp size for both width and height.
		ImageLoader.displayInActivity(activity, item.pic, cover, iconSize, iconSize);
		helper.setText(R.id.item_dutylist_title, item.subject);
		TextView dateTv = helper.getView(R.id.item_dutylist_dateline);
		setDateText(dateTv, item);
		TextView numTv = helper.getView(R.id.item_dutylist_num);
		setRewardText(numTv, item);
	}

}
