/*
 * Binds recipes as large-picture cards with title, main ingredients, author avatar, video badge,
 * and favourite and like counters. Tapping a card remembers its position in selectedPosition and
 * opens the details screen. When counts change there, updateCounts applies them to the remembered
 * item and re-binds it. convert checks the item's _isNotify flag so that such a re-bind refreshes
 * only the counters, leaving the cover and texts as they were. Favourite and like taps go through
 * RecipeFavoriteHelper with callbacks that hold this adapter and the position.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TextSizeUtil;
import com.valdadex.android.view.MscListIconView;
import com.valdadex.android.view.UserAvatarView;

public class RecipeListBigPicAdapter extends BaseQuickAdapter<RecipeListModle, BaseViewHolder> {
	/**
	 * Cover height in pixels: the screen width minus 32dp, also used as the load width and height;
	 * e.g. 1080 - 96 = 984 when 32dp is 96px.
	 */
	public int imageHeight;
    private MscBaseActivity activity;
	// 被点击的条目位置，用于之后刷新计数
    int selectedPosition = -1;

    public RecipeListBigPicAdapter(MscBaseActivity activity) {
        super(R.layout.item_recipelist_bigpic);
        this.activity = activity;

        this.imageHeight = activity.screenWidth - MscTools.dpToPx(activity, 32);

        this.setOnItemClickListener((adapter, view, position) -> {
            selectedPosition = position;
            RecipeDetailsActivity.start(activity, getItem(position).id);
        });


        this.setOnItemChildClickListener((adapter, view, i) -> {
            switch (view.getId()) {
                case R.id.item_recipelist_bigpic_fav:
                    // Favouriting from the list clears the pending position, so a later
                    // updateCounts applies nothing until another card is tapped.
                    selectedPosition = -1;
                    // 收藏
                    RecipeFavoriteHelper.collectRecipeToMenu(this.activity, getItem(i).id, UserLocalCache.isRecipeFavored(getItem(i).id),
                            null,
                            new BigPicFavAction(this, i));
                    break;
                case R.id.item_recipelist_bigpic_zan:
                    // 点赞
                    if (UserLocalCache.isRecipeLiked(getItem(i).id)) {// 已赞过
                        return;
                    }
                    RecipeFavoriteHelper.likeRecipe(this.activity, getItem(i).id,new BigPicZanAction(this, i));
                    break;
            }
        });
    }

    @Override
    protected void convert(final BaseViewHolder helper, final RecipeListModle item) {
        // Set by updateCounts: the full bind is skipped once and the flag reset, so only the
        // counters and selected states below are refreshed.
        if (item._isNotify) {// 仅更新计数
            item._isNotify = false;
        } else {// 完整绑定
            helper.setText(R.id.item_recipelist_bigpic_title, item.getTitle());
            TextSizeUtil.setHeadingSize((TextView) helper.getView(R.id.item_recipelist_bigpic_title));
            helper.setText(R.id.item_recipelist_bigpic_msg, item.getMainingredient());
            TextSizeUtil.setTitleStyle((TextView) helper.getView(R.id.item_recipelist_bigpic_msg));
            helper.setText(R.id.item_recipelist_bigpic_usename, item.getUsername());
            ImageView imageView = (ImageView) helper.getView(R.id.item_recipelist_bigpic_img);
            // The cover height is set to imageHeight to match the load size.
            imageView.getLayoutParams().height = imageHeight;
            imageView.requestLayout();
            ImageLoader.displayInActivity(activity, item.fcover, imageView, imageHeight, imageHeight);

            helper.setGone(R.id.item_recipelist_bigpic_videoicon, item.hasVideo());
            ((UserAvatarView) helper.getView(R.id.item_recipelist_bigpic_avatar)).setAvatar(activity, item.avatar, item.uid);
        }

        MscListIconView favBtn = helper.getView(R.id.item_recipelist_bigpic_fav);
        com.valdadex.android.view.MscListIconView zanBtn = helper.getView(R.id.item_recipelist_bigpic_zan);
        favBtn.setText(item.getFavCount());
        zanBtn.setText(item.getZanCount());

        // Both buttons' selected states follow UserLocalCache rather than fields on the item.
        if (UserLocalCache.isRecipeFavored(item.id)) {
            favBtn.setSelected(true);
        } else {
            favBtn.setSelected(false);
        }
        if (UserLocalCache.isRecipeLiked(item.id)) {
            zanBtn.setSelected(true);
        } else {
            zanBtn.setSelected(false);
        }

        // Registers both buttons so their taps reach the child click listener set in the
        // constructor.
        helper.addOnClickListener(R.id.item_recipelist_bigpic_fav);
        helper.addOnClickListener(R.id.item_recipelist_bigpic_zan);
    }

    public void updateCounts(String id, int fav, int zan) {
        // 有条目被点击，且id不为空并与被点击的条目匹配
        if (selectedPosition >= 0 && !StringUtils.isEmpty(id) && getItem(selectedPosition) != null
                && id.equals(getItem(selectedPosition).id)) {
            getItem(selectedPosition).addFavNum(fav);
            getItem(selectedPosition).addZanNum(zan);
            getItem(selectedPosition)._isNotify = true;// 防止fcover 图片被覆盖
            // Payload re-bind with the header offset; convert sees _isNotify and refreshes only
            // the counters.
            notifyItemRangeChanged(selectedPosition + getHeaderLayoutCount(), 1, getItem(selectedPosition));
        }
        // Cleared on every call, matched or not, so each tap applies its deltas at most once.
        selectedPosition = -1;
    }
}
