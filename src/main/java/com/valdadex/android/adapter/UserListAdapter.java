/*
 * Binds user rows with a name, an avatar and a second line, and opens the user page on tap. The
 * second line shows the dateline when setShowDateline(true) was called. Otherwise it shows the
 * signature, or is hidden when the signature is empty.
 */
package com.valdadex.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class UserListAdapter extends BaseQuickAdapter<UserListModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean showDateline = false;   // 默认不显示时间

    public UserListAdapter(MscBaseActivity activity) {
        super(R.layout.item_userlist);
        this.activity = activity;
        this.setOnItemClickListener((adapter, view, position) -> UserCenterActivity.start(UserListAdapter.this.activity, getItem(position).uid));
    }

    @Override
    protected void convert(BaseViewHolder helper, UserListModle item) {
        helper.setText(R.id.item_userlist_username, item.username);
        // The sign view is made visible again in each branch that fills it, because a recycled
        // holder may have hidden it for a user without a signature.
        if (showDateline) {
            helper.setGone(R.id.item_userlist_sign, true);
            helper.setText(R.id.item_userlist_sign, item.dateline);
        } else {
            if (StringUtils.isEmpty(item.plug_sign)) {
                helper.setGone(R.id.item_userlist_sign, false);
            } else {
                helper.setGone(R.id.item_userlist_sign, true);
                helper.setText(R.id.item_userlist_sign, item.plug_sign);
            }
        }

        UserAvatarView avatar = helper.getView(R.id.item_userlist_avatar);
        avatar.setAvatar(activity, item.avatar, item.uid);
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their text until
     * they are rebound.
     */
    public void setShowDateline(boolean showDateline) {
        this.showDateline = showDateline;
    }
}
