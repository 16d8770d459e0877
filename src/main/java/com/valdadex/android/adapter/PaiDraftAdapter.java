/*
 * Lists saved upload drafts: each row shows a PaiDraftDB's title, content, update time and, when
 * its pics JSON array holds at least one entry, the first image as a thumbnail. Tapping a row
 * opens the upload screen on that draft's id.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.PaiUpLoadActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.db.PaiDraftDB;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.util.List;

public class PaiDraftAdapter extends BaseQuickAdapter<PaiDraftDB, BaseViewHolder> {

    private MscBaseActivity activity;
    private int imageSize;

    public PaiDraftAdapter(MscBaseActivity activity) {
        super(R.layout.item_draft);
        this.activity = activity;
        // Converted from 100dp once and used for both thumbnail dimensions.
        imageSize = MscTools.dpToPx(activity, 100.0F);

        setOnItemClickListener((adapter, view, position) -> PaiUpLoadActivity.launchDraft(this.activity, getItem(position).getId()));

    }

    @Override
    protected void convert(BaseViewHolder helper, PaiDraftDB item) {
        helper.setText(R.id.item_draft_title, item.getTitle());
        helper.setText(R.id.item_draft_message, item.getContent());
        // The stored dateline is divided by 1000 before formatting, e.g. 5000 becomes 5.
        helper.setText(R.id.item_draft_time, "更新于 " + MscTools.formatRelativeTimeText(item.getDateline() / 1000L));

        // Stays false when pics is empty or parses to an empty list, so the recycled image view is
        // hidden below instead of keeping another draft's picture.
        boolean showImg = false;

        if (!StringUtils.isEmpty(item.getPics())) {
            List<String> data = JSON.parseArray(item.getPics(), String.class);
            if (data != null && data.size() > 0) {
                showImg = true;

                helper.setVisible(R.id.item_draft_img, true);
                ImageView imageView = helper.getView(R.id.item_draft_img);
                ImageLoader.displayInActivity(activity, data.get(0), imageView, imageSize, imageSize);
            }
        }
        if (!showImg) {
            helper.setVisible(R.id.item_draft_img, false);
        }
    }
}
