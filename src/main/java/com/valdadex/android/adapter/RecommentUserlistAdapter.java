/*
 * Shows recommended users in a list, each row with an avatar, a name, a summary line, a follow
 * button and up to three recipe images. Taps go to the user page, recipe details or a follow
 * toggle. Following happens at once through RecipeFavoriteHelper, while unfollowing goes through a
 * confirm dialog and FollowConfirmListener. Either success marks the item _isNotify and refreshes
 * one row, which convert treats as a rebind of the follow button only.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.RecommentUserListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.view.UserAvatarView;

public class RecommentUserlistAdapter extends BaseQuickAdapter<RecommentUserListModle, BaseViewHolder> {

    private MscBaseActivity baseActivity;
    private MscBaseFragment fragment;
    private int imageSize;
    /**
     * Package-visible so FollowConfirmListener can pass it to RecipeFavoriteHelper; it is the same
     * object as baseActivity.
     */
    Activity context;

    public RecommentUserlistAdapter(MscBaseActivity baseActivity) {
        super(R.layout.item_recomment_userlist);
        this.baseActivity = baseActivity;
        this.context = baseActivity;

        // Three square images share the screen width minus 102 dp. For example, on a 1080 px
        // screen where dpToPx returns 306, each side is (1080 - 306) / 3 = 258 px.
        this.imageSize = (baseActivity.screenWidth - MscTools.dpToPx(baseActivity, 102.0F)) / 3;

        // 点击跳转用户信息
        this.setOnItemClickListener((adapter, view, position) -> UserCenterActivity.start(context, getItem(position).uid));

        // 点击头像、关注按钮或菜谱图片
        this.setOnItemChildClickListener((adapter, view, position) -> {
            RecommentUserListModle modle = getItem(position);
            // Each image id opens the recipe at the matching index. convert makes an image visible
            // and clickable only when recipelist holds that many entries.
            switch (view.getId()) {
                case R.id.item_recomment_userlist_avatar:
                    UserCenterActivity.start(context, getItem(position).uid);
                    break;
                case R.id.item_recomment_userlist_reply_btn:
                    this.toggleFollow(position, modle.uid);
                    break;
                case R.id.item_recomment_userlist_img01:
                    RecipeDetailsActivity.start(context, getItem(position).recipelist.get(0).id);
                    break;
                case R.id.item_recomment_userlist_img02:
                    RecipeDetailsActivity.start(context, getItem(position).recipelist.get(1).id);
                    break;
                case R.id.item_recomment_userlist_img03:
                    RecipeDetailsActivity.start(context, getItem(position).recipelist.get(2).id);
                    break;
            }
        });
    }

    @Override
    protected void convert(final BaseViewHolder helper, RecommentUserListModle item) {
        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.itemView);

        // 是否关注
        TextView btnReply = helper.getView(R.id.item_recomment_userlist_reply_btn);
        // Child views must be registered through addOnClickListener, or the child-click handler
        // set in the constructor never receives their taps.
        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_recomment_userlist_reply_btn));
        helper.addOnClickListener(R.id.item_recomment_userlist_reply_btn);
        // Follow state is read from UserLocalCache on every bind, and it is set before the
        // partial-refresh return below so that a follow change still shows.
        if (UserLocalCache.isUserIsFav(item.uid)) {
            btnReply.setSelected(true);
            btnReply.setTextColor(0xFF777777);
            btnReply.setText("已关注");
        } else {
            btnReply.setSelected(false);
            btnReply.setTextColor(0xFFFF6767);
            btnReply.setText("+关注");
        }

        // 局部刷新时只更新关注状态
        if (item._isNotify) {
            item._isNotify = false;
            return;
        }

        // 头像
        UserAvatarView avatar = helper.getView(R.id.item_recomment_userlist_avatar);
        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_recomment_userlist_avatar));
        helper.addOnClickListener(R.id.item_recomment_userlist_avatar);
        if (baseActivity == null) {
            avatar.setAvatar(fragment, item.avatar, item.uid);
        } else {
            avatar.setAvatar(baseActivity, item.avatar, item.uid);
        }

        // 名字
        helper.setText(R.id.item_recomment_userlist_title, item.username);

        // 作者作品
        helper.setText(R.id.item_recomment_userlist_dateline, item.countstr);

        // All three images are hidden first, because the holder may be recycled from a row with
        // more recipes. Each image is shown again only if recipelist reaches its index.
        helper.setGone(R.id.item_recomment_userlist_img01, false);
        helper.setGone(R.id.item_recomment_userlist_img02, false);
        helper.setGone(R.id.item_recomment_userlist_img03, false);
        if (item.recipelist != null) {
            if (item.recipelist.size() >= 1) {
                helper.setGone(R.id.item_recomment_userlist_img01, true);
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_recomment_userlist_img01));
                helper.addOnClickListener(R.id.item_recomment_userlist_img01);
                ImageView imageView01 = (ImageView) helper.getView(R.id.item_recomment_userlist_img01);
                // The view is sized to imageSize in code, and the loader is asked for the same
                // square size.
                imageView01.getLayoutParams().height = imageSize;
                imageView01.getLayoutParams().width = imageSize;
                imageView01.requestLayout();
                ImageLoader.display(context, item.recipelist.get(0).mpic, imageView01, imageSize, imageSize);
            }
            if (item.recipelist.size() >= 2) {
                helper.setGone(R.id.item_recomment_userlist_img02, true);
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_recomment_userlist_img02));
                helper.addOnClickListener(R.id.item_recomment_userlist_img02);
                ImageView imageView02 = (ImageView) helper.getView(R.id.item_recomment_userlist_img02);
                imageView02.getLayoutParams().height = imageSize;
                imageView02.getLayoutParams().width = imageSize;
                imageView02.requestLayout();
                ImageLoader.display(context, item.recipelist.get(1).mpic, imageView02, imageSize, imageSize);
            }
            if (item.recipelist.size() >= 3) {
                helper.setGone(R.id.item_recomment_userlist_img03, true);
                TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_recomment_userlist_img03));
                helper.addOnClickListener(R.id.item_recomment_userlist_img03);
                ImageView imageView03 = (ImageView) helper.getView(R.id.item_recomment_userlist_img03);
                imageView03.getLayoutParams().height = imageSize;
                imageView03.getLayoutParams().width = imageSize;
                imageView03.requestLayout();
                ImageLoader.display(context, item.recipelist.get(2).mpic, imageView03, imageSize, imageSize);
            }
        }
    }

    /**
     * Chooses by the cached follow state: an already followed user needs confirmation before
     * unfollowing, and any other user is followed straight away.
     */
    private void toggleFollow(final int position, final String uid) {
        if (UserLocalCache.isUserIsFav(uid)) {
            // The listener carries the adapter, uid and position so that its callback can refresh
            // this same row after the unfollow.
            DialogUtil.showConfirmDialog(context, "", "确定取消关注吗？", "确定", "取消", new FollowConfirmListener(this, uid, position), null, null);
        } else {
            RecipeFavoriteHelper.followUser(context, uid, new ActionCallback() {
                @Override
                public boolean onSuccess() {
                    // The position is captured at tap time, and the item is passed as payload for
                    // a partial refresh.
                    getItem(position)._isNotify = true;
                    notifyItemRangeChanged(position, 1, getItem(position));
                    return super.onSuccess();
                }
            });
        }
    }
}
