/*
 * Binds items as rows with a square cover, title, summary, optional title tip and a favourite
 * toggle with its count, all inside one activity. selectedPosition links a details launch to
 * onActivityResult, and _isNotify limits a refresh to the toggle. Remove mode turns the list into
 * one of current favourites: every toggle shows as selected, and a row is removed on a successful
 * unfavourite or when details returns a negative count. The flag setters only store state, so rows
 * already bound keep their look until they are rebound.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.HistoryActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.MscListIconView;

public class MofangSmallPicListAdapter extends BaseQuickAdapter<MofangListModle, BaseViewHolder> {
    private MscBaseActivity activity;
    /**
     * When true the favourite toggle is hidden on every row bound afterwards.
     */
    private boolean favHidden = false;
    /**
     * Set only when a native details screen is opened; taps that open a web page leave it as it
     * was.
     */
    private int selectedPosition = -1;
    private boolean titleTipHidden = false;
    /**
     * Switched on by enableRemoveMode and never switched off within this class.
     */
    private boolean removeMode = false;
    public int imageSize;

    public MofangSmallPicListAdapter(MscBaseActivity activity) {
        super(R.layout.item_mofanglist_smallpic);
        this.activity = activity;
        // Three covers share the width minus 32dp; with a 1080px screen and 32dp as 96px each side
        // is (1080 - 96) / 3 = 328px.
        imageSize = (activity.screenWidth - MscTools.dpToPx(activity, 32.0F)) / 3;
        setOnItemClickListener((adapter, view, position) -> {
                    if (StringUtils.isEmpty(getItem(position).inappurl)) {
                        // Recorded only on this branch, so onActivityResult can match a result
                        // only to a natively opened item.
                        selectedPosition = position;
                        MofangDetailsActivity.launchFromActivity(activity, getItem(position).mfid);
                    } else {
                        HistoryActivity.saveMofangHistory(getItem(position));
                        WebActivity.openPage(activity, getItem(position).inappurl);
                    }
                }
        );
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_mofanglist_smallpic_fav:
                        // Selected means the item is a favourite, either from the local cache or
                        // because remove mode forces every toggle selected, so this tap
                        // unfavourites it.
                        if (view.isSelected()) {
                            RecipeFavoriteHelper.removeMofangFav(activity, getItem(position).mfid, new ActionCallback() {
                                @Override
                                public boolean onSuccess() {
                                    // In remove mode a successful unfavourite drops the row
                                    // outright instead of lowering its count.
                                    if (removeMode) {
                                        MofangSmallPicListAdapter.this.remove(position);
                                        return true;
                                    } else {
                                        getItem(position).addFavNum(-1);
                                        getItem(position)._isNotify = true;
                                        notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                        return super.onSuccess();
                                    }
                                }
                            });
                        } else {
                            RecipeFavoriteHelper.addMofangFav(activity, getItem(position).mfid, new ActionCallback() {
                                @Override
                                public boolean onSuccess() {
                                    getItem(position).addFavNum(1);
                                    getItem(position)._isNotify = true;
                                    notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                    return super.onSuccess();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    public void enableRemoveMode() {
        removeMode = true;
    }

    /**
     * Handles request code 4 with an id extra and a count extra, where a missing count reads as 0.
     * The id must match the item at selectedPosition before anything changes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 4:
                    String id = data.getStringExtra("id");
                    int addcount = data.getIntExtra("count", 0);
                    if (selectedPosition >= 0 && !StringUtils.isEmpty(id) && getItem(selectedPosition) != null
                            && id.equals(getItem(selectedPosition).mfid)) {
                        // In remove mode a negative count means the item was unfavourited on the
                        // details screen, so its row is removed. Otherwise the count is added and
                        // only the toggle is refreshed.
                        if (removeMode && addcount < 0) {
                            remove(selectedPosition);
                        } else {
                            getItem(selectedPosition).addFavNum(addcount);
                            getItem(selectedPosition)._isNotify = true;
                            notifyItemRangeChanged(selectedPosition + getHeaderLayoutCount(), 1, getItem(selectedPosition));
                        }
                    }
                    // Reset after every request-4 result so a stale position is never reused.
                    selectedPosition = -1;
                    break;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MofangListModle item) {
        // A payload refresh skips the cover and text. The favourite section below runs on both
        // paths, so the toggle is redrawn either way.
        if (item._isNotify) {
            item._isNotify = false;
        } else {
            ImageView imageView = (ImageView) helper.getView(R.id.item_mofanglist_smallpic_img);
            imageView.getLayoutParams().height = imageSize;
            imageView.getLayoutParams().width = imageSize;
            imageView.requestLayout();
            ImageLoader.displayInActivity(activity, item.fcover, imageView, imageSize, imageSize);
            helper.setText(R.id.item_mofanglist_smallpic_message, item.summary);
            helper.setText(R.id.item_mofanglist_smallpic_title, item.subject);
            //标题提示显隐
            helper.setGone(R.id.item_mofanglist_smallpic_title_tip, titleTipHidden);
        }

        if (favHidden) {
            // Passing false as the visibility hides the toggle.
            helper.setGone(R.id.item_mofanglist_smallpic_fav, false);
        } else {
            MscListIconView listIconView = (MscListIconView) helper.getView(R.id.item_mofanglist_smallpic_fav);
            listIconView.setText(item.getFavCount());
            // Remove mode shows every toggle as selected without checking the cache, so a tap on
            // it always takes the unfavourite branch.
            listIconView.setSelected(removeMode || UserLocalCache.isMofangFav(item.mfid));
            helper.addOnClickListener(R.id.item_mofanglist_smallpic_fav);
        }
    }

    /**
     * Takes effect on rows bound after the call; rows already on screen are not refreshed here.
     */
    public void setTitleTipHidden(boolean titleTipHidden) {
        this.titleTipHidden = titleTipHidden;
    }

    public void setFavHidden(boolean favHidden) {
        this.favHidden = favHidden;
    }
}
