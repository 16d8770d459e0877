/*
 * Binds article rows with a title, an optional time and a 120x90dp picture, and opens the article
 * detail screen on click. After enableResultMode, a click opens the detail for a result and
 * remembers the clicked position. onResultReturned then removes that row when the returned id
 * matches it and the returned count is negative.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ArticleDetailActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.ArticleListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class ArticleListAdapter extends BaseQuickAdapter<ArticleListModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean showTime = true;
    private int imageWidth;
    private int imageHeight;

    private int clickedPosition = -1;
    private boolean waitingForResult = false;

    public ArticleListAdapter(final MscBaseActivity activity) {
        super(R.layout.item_articlelist);
        this.activity = activity;
        imageWidth = MscTools.dpToPx(activity, 120.0F);
        imageHeight = MscTools.dpToPx(this.activity, 90.0F);

        setOnItemClickListener((adapter1, view, position) -> {
            if (waitingForResult) {
                clickedPosition = position;
                // The position is stored before starting because the result arrives later, and
                // only this position ties it back to a row.
                ArticleDetailActivity.startForResult(activity, getItem(position).ArticleID);
            } else {
                ArticleDetailActivity.start(activity, getItem(position).ArticleID);
            }
        });
    }

    public void enableResultMode() {
        waitingForResult = true;
    }

    public void onResultReturned(int requestCode, int resultCode, Intent data) {
        // 34 is the request code used when the article detail is opened for a result
        if (clickedPosition >= 0 && waitingForResult && resultCode == Activity.RESULT_OK && data != null
                && requestCode == 34) {
            String id = data.getStringExtra("id");
            // Checking the id again means a different item now sitting at the stored position is
            // not removed if the list changed since the click.
            if (!StringUtils.isEmpty(id) && id.equals(getItem(clickedPosition).ArticleID)
                    && data.getIntExtra("count", 0) < 0) {
                remove(clickedPosition);
            }
        }
        // Reset on every call, matched or not, so a later result cannot act on a stale position.
        clickedPosition = -1;

    }

    @Override
    protected void convert(BaseViewHolder holder, ArticleListModle modle) {
        holder.setText(R.id.item_article_title, modle.Title);
        // When showTime is false the time view is not set at all.
        if (showTime) holder.setText(R.id.item_article_time, modle.Datetime);
        ImageView imageView = holder.getView(R.id.item_article_img);
        ImageLoader.displayInActivity(activity, modle.ArticlePic, imageView, imageWidth, imageHeight);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

}
