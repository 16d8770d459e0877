/*
 * Binds activity list items to one row layout, with one constructor for a host activity and one
 * for a host fragment. Both work out the banner width as the host's screen width minus 32dp, with
 * a 13:6 width-to-height ratio, and both attach a click handler that opens the details screen with
 * the clicked item's id. On each bind, convert sizes the banner, loads the picture through
 * whichever host was supplied, and fills the date range and state text from the two private
 * helpers.
 */
package com.valdadex.android.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.modle.ActivityListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.TapOnlyTouchUtil;

import java.util.Calendar;

public class ActivityListAdapter extends BaseQuickAdapter<ActivityListModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private MscBaseFragment fragment;
    private int itemWidth;
    private int itemHeight;
    /**
     * Created lazily on the first formatDateRange call and reused across binds. Each call
     * overwrites it three times, so every read must follow its own setTimeInMillis.
     */
    private Calendar calendar;

    public ActivityListAdapter(MscBaseActivity activity) {
        super(R.layout.item_activitylist);
        this.activity = activity;
        itemWidth = this.activity.screenWidth - MscTools.dpToPx(activity, 32.0F);
        // Integer arithmetic drops the fraction: an itemWidth of 984px gives 984 * 6 / 13 = 454.
        itemHeight = itemWidth * 6 / 13;
        setItemClickListener(this.activity);
    }

    public ActivityListAdapter(MscBaseFragment fragment) {
        super(R.layout.item_activitylist);
        this.fragment = fragment;
        // Only fragment is set here and activity stays null, which is what convert checks to pick
        // the fragment image loader.
        itemWidth = this.fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 32.0F);
        itemHeight = itemWidth * 6 / 13;
        setItemClickListener(this.fragment.getActivity());
    }

    private void setItemClickListener(Context context) {
        setOnItemClickListener((adapter1, view, position) -> {
            ActivityListModle modle = getItem(position);
            ActivityDetailsActivity.start(context,modle.id);
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, ActivityListModle modle) {
        TapOnlyTouchUtil.setTapOnlyTouchListener(holder.itemView);
        ImageView itemImage = holder.getView(R.id.item_activitylist_img);
        // Row views are recycled, so the height is set again on every bind.
        itemImage.getLayoutParams().height = itemHeight;
        itemImage.requestLayout();
        if (activity == null) {
            ImageLoader.displayInFragmentWithSize(fragment, modle.wappic, itemImage, itemWidth, itemHeight);
        } else {
            ImageLoader.displayInActivity(activity, modle.wappic, itemImage, itemWidth, itemHeight);
        }
        holder.setText(R.id.item_activitylist_dateline,formatDateRange(modle));
        holder.setText(R.id.item_activitylist_state,getStateText(modle.getState()));
    }

    private String formatDateRange(ActivityListModle modle) {
        if (calendar == null) calendar = Calendar.getInstance();
        // The model's times are in seconds; multiplying by 1000L turns them into milliseconds in
        // long arithmetic.
        calendar.setTimeInMillis(modle.starttime * 1000L);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(modle.endtime * 1000L);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        StringBuilder builder = new StringBuilder();
        // The year is left out only when both ends fall in the current year, as in 3月5日 - 4月1日. A
        // range within one other year prints the year once at the start, and a range crossing
        // years prints both years.
        if (startYear == endYear && startYear == currentYear) {
            builder.append(startMonth).append("月").append(startDay).append("日")
                    .append(" - ")
                    .append(endMonth).append("月").append(endDay).append("日");
        } else if (startYear == endYear) {
            builder.append(startYear).append("年")
                    .append(startMonth).append("月").append(startDay).append("日")
                    .append(" - ")
                    .append(endMonth).append("月").append(endDay).append("日");
        } else {
            builder.append(startYear).append("年")
                    .append(startMonth).append("月").append(startDay).append("日")
                    .append(" - ")
                    .append(endYear).append("年")
                    .append(endMonth).append("月").append(endDay).append("日");
        }
        return builder.toString();
    }

    private String getStateText(String state) {
        if (state.equals("doing")){
            return "进行中";
        }else if (state.equals("will")){
            return "即将开始";
        }else {
            return "已结束";
        }
    }
}
