/*
 * Shows items as banners spanning the screen width, each with a fixed aspect ratio, inside one
 * activity. A tap opens the native details screen when there is no in-app URL; otherwise it saves
 * the item to history and opens that URL.
 */
package com.valdadex.android.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.HistoryActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class MofangListAdapter extends BaseQuickAdapter<MofangListModle, BaseViewHolder> {
    private MscBaseActivity activity;
    public int bannerWidth;
    public int bannerHeight;

    public MofangListAdapter(MscBaseActivity activity) {
        super(R.layout.item_mofanglist);
        this.activity = activity;
        bannerWidth = activity.screenWidth - MscTools.dpToPx(activity, 32.0F);
        // Height keeps a 99:35 width-to-height ratio, so a 1000px banner gets 1000 * 35 / 99 =
        // 353px after integer division. Multiplying first keeps precision that dividing first
        // would lose.
        bannerHeight = bannerWidth * 35 / 99;
        setOnItemClickListener((adapter, view, position) -> {
            if (StringUtils.isEmpty(getItem(position).inappurl)) {
                MofangDetailsActivity.launch(activity, getItem(position).mfid);
            } else {
                HistoryActivity.saveMofangHistory(getItem(position));
                WebActivity.openPage(activity, getItem(position).inappurl);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MofangListModle item) {
        ImageView imageView = (ImageView) helper.getView(R.id.item_mofanglist_img);
        // Only the height is set here and the width stays as the layout gives it, while the loader
        // is still asked for bannerWidth by bannerHeight.
        imageView.getLayoutParams().height = bannerHeight;
        imageView.requestLayout();
        // Banner type "3" shows a dedicated banner picture with the title text hidden. Any other
        // value, including null, shows the title with the cover image.
        if (item.bannertype != null && item.bannertype.equals("3")) {
            helper.getView(R.id.item_mofanglist_text).setVisibility(View.GONE);
            ImageLoader.displayInActivity(activity, item.bannerpic, imageView, bannerWidth, bannerHeight);
        } else {
            helper.getView(R.id.item_mofanglist_text).setVisibility(View.VISIBLE);
            helper.setText(R.id.item_mofanglist_text, item.subject);
            ImageLoader.displayInActivity(activity, item.fcover, imageView, bannerWidth, bannerHeight);
        }
    }


}
