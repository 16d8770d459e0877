/*
 * Binds NotifyCommentModle items into the shared item_notify_system row layout, taking most fields
 * from item.template_data after item.fix() has run. Each row gets an avatar, a title, and a date
 * formatted by MscTools.formatRelativeTimeText. It shows either reply or delete, following the
 * edit flag, then a note, a note picture sized by computeImageSize, a quoted reply line, and a
 * content block that is either a plain title or a cover with text. Unlike a row with its own click
 * handler, this adapter only registers child ids; it sets no listener, so taps go to whatever
 * listener the owner attaches.
 */
package com.valdadex.android.adapter;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.NotifyCommentModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class NotifyListCommentAdapter extends BaseQuickAdapter<NotifyCommentModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean editMode = false;
    private float maxWidth;
    private float maxHeight;
    /**
     * Sides at or below this pixel value (10dp) are treated as unknown by computeImageSize.
     */
    private float minSize = 0;
    /**
     * Stays 0 until getCoverSize fills it.
     */
    private int coverSize;

    public NotifyListCommentAdapter(MscBaseActivity activity) {
        super(R.layout.item_notify_system);
        this.activity = activity;

        // Picture box limits in pixels. maxHeight is maxWidth / 0.55 cut to an int, so with
        // maxWidth 556 it is 1010.
        this.maxWidth = (activity.screenWidth - MscTools.dpToPx(activity, 82)) * 2 / 3;
        this.maxHeight = (int) (this.maxWidth / 0.55);
        minSize = MscTools.dpToPx(this.activity, 10);

        EmptyViewHelper.setupEmptyView(activity, this, "还没有收到消息", "赶紧去加好友互动起来吧！");
    }

    private int getCoverSize() {
        // Treats anything under 10 as not yet computed and stores 60dp converted to pixels on
        // first use.
        if (coverSize < 10) {
            this.coverSize = MscTools.dpToPx(activity, 60);
        }

        return coverSize;
    }

    /**
     * A lone title or a lone message may use two lines; when both are present, each gets one line.
     * An empty string hides its view.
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

    /**
     * Fills r with the frame size and returns true only when the picture needed clamping on both
     * sides. An unparsable or tiny side (at or under minSize) gives the whole maxWidth by
     * maxHeight box, and a picture inside the box keeps its size.
     */
    private boolean computeImageSize(int[] r, String w, String h) {
        if (r == null) {
            r = new int[2];
        }

        float height = StringUtils.parseNumber(h, 0);
        float width = StringUtils.parseNumber(w, 0);

        if (height <= minSize || width <= minSize) {
            r[0] = (int) maxWidth;
            r[1] = (int) maxHeight;
            return false;
        }

        if (height <= maxHeight && width <= maxWidth) {
            r[0] = (int) width;
            r[1] = (int) height;
            return false;
        }

        // Example with a 556 by 1010 box: 834x600 scales to 556x400 and returns false, while
        // 700x2100 gives a height of 1668, which is clamped to 1010 and returns true.
        if (width > maxWidth) {
            float h2 = height * maxWidth / width;
            r[0] = (int) maxWidth;
            if (h2 > maxHeight) {
                r[1] = (int) maxHeight;
            } else {
                r[1] = (int) h2;
                return false;
            }
        } else if (height > maxHeight) {
            r[0] = (int) (width * maxHeight / height);
            r[1] = (int) maxHeight;
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected void convert(BaseViewHolder holder, NotifyCommentModle item) {

        // Must run first, since the getters and template_data reads below depend on it.
        item.fix();

        ((UserAvatarView) holder.getView(R.id.item_notify_system_avatar)).setAvatar(activity, item.template_data.avatar, item.template_data.uid);
        holder.addOnClickListener(R.id.item_notify_system_avatar);
        holder.setText(R.id.item_notify_system_title, item.getTitle(activity));
        holder.setText(R.id.item_notify_system_dateline, MscTools.formatRelativeTimeText(item.template_data.dateline));

        // Each branch sets both buttons, because recycled rows would otherwise keep the old state.
        if (editMode) {
            holder.setGone(R.id.item_notify_system_reply_btn, false);
            holder.setGone(R.id.item_notify_system_delete, true);
            holder.addOnClickListener(R.id.item_notify_system_delete);
        } else {
            holder.setGone(R.id.item_notify_system_reply_btn, true);
            holder.setText(R.id.item_notify_system_reply_btn, "回复");
            holder.addOnClickListener(R.id.item_notify_system_reply_btn);
            holder.setGone(R.id.item_notify_system_delete, false);
        }

        /**
         * note
         */
        if (StringUtils.isEmpty(item.getCommentNote())) {
            holder.setGone(R.id.item_notify_system_note, false);
        } else {
            holder.setGone(R.id.item_notify_system_note, true);
            holder.setText(R.id.item_notify_system_note, StringUtils.toDisplayText(activity, item.getCommentNote()));
        }

        /**
         * note pic
         */
        if (StringUtils.isEmpty(item.template_data.pic)) {
            holder.setGone(R.id.item_notify_system_note_img_parent, false);
        } else {
            holder.setGone(R.id.item_notify_system_note_img_parent, true);
            holder.addOnClickListener(R.id.item_notify_system_note_img_parent);

            ImageView img = (ImageView) holder.getView(R.id.item_notify_system_note_img);
            FrameLayout parentView = (FrameLayout) holder.getView(R.id.item_notify_system_note_img_parent);

            int[] r = new int[2];
            // Writes into r; the return value is ignored.
            this.computeImageSize(r, item.template_data.pic_w, item.template_data.pic_h);

            // The frame takes the computed size before loading, and the loader is asked for the
            // same width and height.
            parentView.getLayoutParams().width = r[0];
            parentView.getLayoutParams().height = r[1];
            parentView.requestLayout();

            ImageLoader.displayInActivity(activity, item.template_data.pic, img, r[0], r[1]);
        }

        /**
         * reply note and pic
         */
        if (StringUtils.isEmpty(item.getReplyCommentNote()) && StringUtils.isEmpty(item.template_data.cpic)) {
            holder.setGone(R.id.item_notify_system_note_reply, false);
        } else {
            holder.setGone(R.id.item_notify_system_note_reply, true);

            // The prefix is plain text with no image span. Either the comment text, the picture
            // label, or both follow it.
            SpannableStringBuilder sb = new SpannableStringBuilder("‖ 我：");
            if (!StringUtils.isEmpty(item.getReplyCommentNote())) {
                sb.append(StringUtils.toDisplayText(activity, item.getReplyCommentNote()));
            }
            if (!StringUtils.isEmpty(item.template_data.cpic)) {
                sb.append("[图片]");
            }

            holder.setText(R.id.item_notify_system_note_reply, sb);
        }

        /**
         *  content
         */
        holder.setGone(R.id.item_notify_system_content_rootparent, true);
        // Exactly one content variant is shown: the plain title line when cover is empty,
        // otherwise the cover with its title/message block.
        if (StringUtils.isEmpty(item.template_data.cover)) {
            holder.setGone(R.id.item_notify_system_content01_parent, false);

            holder.setGone(R.id.item_notify_system_content02_title, true);
            holder.setText(R.id.item_notify_system_content02_title, item.getContentTitle());
            holder.addOnClickListener(R.id.item_notify_system_content02_title);
        } else {
            holder.setGone(R.id.item_notify_system_content02_title, false);
            holder.setGone(R.id.item_notify_system_content01_parent, true);

            ImageView img = (ImageView) holder.getView(R.id.item_notify_system_content01_img);
            ImageLoader.displayInActivity(activity, item.template_data.cover, img, getCoverSize(), getCoverSize());

            this.setupContent(holder, item.getContentTitle(), item.getContentMessage());
            holder.addOnClickListener(R.id.item_notify_system_content01_parent);
        }
    }

    /**
     * Rebinds all rows so they switch between the reply and delete buttons.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
