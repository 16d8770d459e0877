/*
 * Lists private conversations, one row per peer with avatar, name, time, a preview line and an
 * unread badge. The preview is "[图片]" for picture messages, otherwise a locally cached draft for
 * that uid behind a colored "[草稿]" prefix, or else the last message. Row taps open the
 * conversation for that uid and username; avatar and delete taps go to the child-click listener.
 * markRead clears one peer's badge in place, and setShowDelete toggles the delete buttons on every
 * row.
 */
package com.valdadex.android.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.PrivatelyListActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.PrivatelyDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.PrivatelyAllListModle;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class PrivatelyAllListAdapter extends BaseQuickAdapter<PrivatelyAllListModle, BaseViewHolder> {
    private MscBaseFragment fragment;
    private PrivatelyDraftDB draft;
    private boolean showDelete = false;

    public PrivatelyAllListAdapter(MscBaseFragment fragment) {
        super(R.layout.item_privately_alllist);
        this.fragment = fragment;

        EmptyViewHelper.setupEmptyView(fragment.getActivity(), this, "还没有收到私信", "赶紧去加好友互动起来吧！");


        setOnItemClickListener((adapter, view, position) -> PrivatelyListActivity.start(this.fragment, getItem(position).uid, getItem(position).username));


    }

    @Override
    protected void convert(BaseViewHolder helper, PrivatelyAllListModle item) {
        UserAvatarView avatar = helper.getView(R.id.item_privately_alllist_avatar);
        avatar.setAvatar(fragment, item.avatar, item.uid);
        helper.setText(R.id.item_privately_alllist_username, item.username);
        helper.setText(R.id.item_privately_alllist_time, item.dateline);

        CharSequence messageText;

        if (StringUtils.isEmpty(item.pic)) {
            // Drafts are looked up only for text messages; the result stays in the draft field
            // until the next bind.
            draft = UserLocalCache.findPrivatelyDraft(item.uid);
            if (draft == null) {
                messageText = StringUtils.toDisplayText(this.fragment.getActivity(), item.message);
            } else {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("[草稿]");
                spannableStringBuilder.append(StringUtils.toDisplayText(this.fragment.getActivity(), draft.getMessage()));
                // Span 0 to 4 covers exactly the four characters of the prefix, so only the label
                // is colored and the draft text keeps its normal color.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFFFF6767), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageText = spannableStringBuilder;
            }
        } else {
            messageText = "[图片]";
        }

        helper.setText(R.id.item_privately_alllist_message, messageText);

        // parseInt gets 0 as its fallback; a count of 0 or less hides the badge and counts above
        // 99 show as 99, e.g. "150" displays 99.
        int number = StringUtils.parseInt(item.unread, 0);
        if (number > 0) {
            helper.setGone(R.id.item_privately_alllist_number, true);
            helper.setText(R.id.item_privately_alllist_number, String.valueOf(number > 99 ? 99 : number));
        } else {
            helper.setGone(R.id.item_privately_alllist_number, false);
        }

        helper.setGone(R.id.item_privately_alllist_delete, showDelete);
        // Registered on every bind, but a GONE button cannot be tapped, so deletion is only
        // reachable while showDelete is on.
        helper.addOnClickListener(R.id.item_privately_alllist_delete);
        helper.addOnClickListener(R.id.item_privately_alllist_avatar);

    }


    //标记已读
    public void markRead(String uid) {
        if (StringUtils.isEmpty(uid) || getData() == null || getData().isEmpty()) {
            return;
        }
        int i = 0;
        // Linear search for the first row with this uid; only that row is set to "0" and rebound,
        // and the loop stops there, so a later duplicate keeps its count.
        while (i < getData().size()) {
            if (getItem(i).uid.equals(uid)) {
                getItem(i).unread = "0";
                notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        this.notifyDataSetChanged();
    }
}
