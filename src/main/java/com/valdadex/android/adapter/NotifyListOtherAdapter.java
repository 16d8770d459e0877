/*
 * Binds NotifyOtherModle items into the shared item_notify_system row layout, reading avatar,
 * title, date and content from item.template_data after item.fix(). Rows whose template_id is
 * "10002" reuse the reply button as a follow toggle, whose label and colour come from
 * UserLocalCache, and they stop binding after the header, hiding the reply line and the content
 * block. Other rows hide that button and show an optional quoted reply line plus a content block
 * that is either a text-only title or an image with title and message. In edit mode, every row
 * shows the delete button instead.
 */
package com.valdadex.android.adapter;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.NotifyOtherModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class NotifyListOtherAdapter extends BaseQuickAdapter<NotifyOtherModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean editMode = false;
    /**
     * Cover edge in pixels; it stays 0 until getCoverSize first fills it.
     */
    private int coverSize;

    public NotifyListOtherAdapter(MscBaseActivity activity) {
        super(R.layout.item_notify_system);
        this.activity = activity;

        EmptyViewHelper.setupEmptyView(activity, this, "还没有收到消息", "赶紧去加好友互动起来吧！");
    }

    private int getCoverSize() {
        // Anything under 10 is read as not yet computed, so the first call stores 60dp converted
        // to pixels.
        if (coverSize < 10) {
            this.coverSize = MscTools.dpToPx(activity, 60);
        }

        return coverSize;
    }

    /**
     * When only one of title or message is present, it may wrap to two lines; when both are
     * present, each gets one line. Visibility is set every time because rows are recycled.
     */
    private void setupContent(BaseViewHolder holder, String titleStr, String messageStr) {


        TextView titleText = (TextView) holder.getView(R.id.item_notify_system_content01_title);
        TextView messageText = (TextView) holder.getView(R.id.item_notify_system_content01_message);

        if (StringUtils.isEmpty(titleStr)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setMaxLines(StringUtils.isEmpty(messageStr) ? 2 : 1);
            titleText.setText(titleStr);
        }

        if (StringUtils.isEmpty(messageStr)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setMaxLines(StringUtils.isEmpty(titleStr) ? 2 : 1);
            messageText.setText(messageStr);
        }


    }

    @Override
    protected void convert(BaseViewHolder holder, NotifyOtherModle item) {

        // Called before any template_data read, so the getters below see its result.
        item.fix();

        ((UserAvatarView) holder.getView(R.id.item_notify_system_avatar)).setAvatar(activity, item.template_data.avatar, item.template_data.uid);
        holder.addOnClickListener(R.id.item_notify_system_avatar);
        holder.setText(R.id.item_notify_system_title, item.template_data.getTitle(activity));
        holder.setText(R.id.item_notify_system_dateline, MscTools.formatRelativeTimeText(item.template_data.dateline));

        if (editMode) {
            holder.setGone(R.id.item_notify_system_reply_btn, false);
            holder.setGone(R.id.item_notify_system_delete, true);
            holder.addOnClickListener(R.id.item_notify_system_delete);
        } else {
            holder.setGone(R.id.item_notify_system_delete, false);
            // In normal mode only template "10002" keeps the reply button, relabelled from the
            // cached follow state. The selected state, a grey 0xFF777777 or red 0xFFFF6767 text
            // colour, and the label all switch together.
            if(item.template_id.equals("10002")) {
                holder.setGone(R.id.item_notify_system_reply_btn, true);
                TextView favButton = (TextView) holder.getView(R.id.item_notify_system_reply_btn);

                String favBtnStr;
                if(UserLocalCache.isUserIsFav(item.template_data.uid)) {
                    favButton.setSelected(true);
                    favButton.setTextColor(0xFF777777);
                    favBtnStr = "已关注";
                } else {
                    favButton.setSelected(false);
                    favButton.setTextColor(0xFFFF6767);
                    favBtnStr = "+关注";
                }

                favButton.setText(favBtnStr);
                // The tap is only reported as an item child click; the cached state is not changed
                // here.
                holder.addOnClickListener(R.id.item_notify_system_reply_btn);
            } else {
                holder.setGone(R.id.item_notify_system_reply_btn, false);
            }
        }

        /**
         *  content
         */
        if(item.template_id.equals("10002")) {
            holder.setGone(R.id.item_notify_system_content_rootparent, false);
            holder.setGone(R.id.item_notify_system_note_reply, false);

            return;
        }

        /**
         * reply note and pic
         */
        if (StringUtils.isEmpty(item.template_data.getCommentnote()) && StringUtils.isEmpty(item.template_data.getCommentPic())) {
            holder.setGone(R.id.item_notify_system_note_reply, false);
        } else {
            holder.setGone(R.id.item_notify_system_note_reply, true);

            SpannableStringBuilder sb = new SpannableStringBuilder("‖ ");
            if (!StringUtils.isEmpty(item.template_data.getCommentnote())) {
                sb.append(StringUtils.toDisplayText(activity, item.template_data.getCommentnote()));
            }
            if (!StringUtils.isEmpty(item.template_data.getCommentPic())) {
                sb.append("[图片]");
            }

            holder.setText(R.id.item_notify_system_note_reply, sb);
        }

        /**
         *  content
         */
        holder.setGone(R.id.item_notify_system_content_rootparent, true);
        // Text-only content shows just the plain title line. Otherwise the image block is shown.
        // content03_parent is hidden in both cases.
        if (item.template_data.hasContentOnlyText()) {
            holder.setGone(R.id.item_notify_system_content01_parent, false);
            holder.setGone(R.id.item_notify_system_content03_parent, false);

            holder.setGone(R.id.item_notify_system_content02_title, true);
            holder.setText(R.id.item_notify_system_content02_title, item.template_data.getOnlyTextContentTitle());
            holder.addOnClickListener(R.id.item_notify_system_content02_title);
        } else {
            holder.setGone(R.id.item_notify_system_content03_parent, false);
            holder.setGone(R.id.item_notify_system_content02_title, false);
            holder.setGone(R.id.item_notify_system_content01_parent, true);

            ImageView img = (ImageView) holder.getView(R.id.item_notify_system_content01_img);
            ImageLoader.displayInActivity(activity, item.template_data.getContentImg(), img, getCoverSize(), getCoverSize());

            this.setupContent(holder, item.template_data.getContentTitle(), item.template_data.getContentMessage());
            holder.addOnClickListener(R.id.item_notify_system_content01_parent);
        }
    }

    /**
     * Rebinds every row so each one swaps between the delete button and its normal-mode button.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
