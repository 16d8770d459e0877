/*
 * Shows items as square cover tiles with a title beneath, four across the screen width, inside one
 * activity. A tap opens the native details screen when the item has no in-app URL; otherwise it
 * records the item in history and opens the URL in a web page.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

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

public class MofangGridAdapter extends BaseQuickAdapter<MofangListModle, BaseViewHolder> {
    private MscBaseActivity activity;
    public int imageSize;

    public MofangGridAdapter(MscBaseActivity activity) {
        super(R.layout.item_mofang_grid);
        this.activity = activity;
        // Four tiles share the width left after 62dp of spacing; with a 1080px screen and 62dp as
        // 186px each tile is (1080 - 186) / 4 = 223px, the integer division dropping the
        // remainder.
        imageSize = (activity.screenWidth - MscTools.dpToPx(activity, 62.0F)) / 4;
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
        ImageView imageView = (ImageView) helper.getView(R.id.item_mofang_grid_img);
        imageView.getLayoutParams().height = imageSize;
        imageView.getLayoutParams().width = imageSize;
        imageView.requestLayout();
        ImageLoader.displayInActivity(activity, item.fcover, imageView, imageSize, imageSize);

        TextView textView = (TextView) helper.getView(R.id.item_mofang_grid_text);
        // The title is held to the tile width so it lines up under its own cover.
        textView.getLayoutParams().width = imageSize;
        helper.setText(R.id.item_mofang_grid_text, item.subject);
    }


}
