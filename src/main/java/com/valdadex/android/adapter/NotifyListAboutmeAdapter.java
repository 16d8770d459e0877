/*
 * Binds each NotifyAboutmeModle item into the shared item_notify_system row layout. Each bind
 * calls item.fix() first and then fills in the avatar, title and date. It shows either the reply
 * button or the delete button, depending on the adapter-wide edit flag. It then shows or hides the
 * note, a note picture sized by computeImageSize, a quoted reply line that starts with a cached
 * bar image, and a content block that is either a plain title or a cover with text. The picture
 * limits are fixed from the screen width when the adapter is built, and setEditMode rebinds all
 * rows when the flag changes.
 */
package com.valdadex.android.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.CommentActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.NotifyAboutmeModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class NotifyListAboutmeAdapter extends BaseQuickAdapter<NotifyAboutmeModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean editMode = false;
    private float maxWidth;
    private float maxHeight;
    /**
     * Width or height at or below this pixel value (10dp, set in the constructor) makes
     * computeImageSize treat the picture size as unknown.
     */
    private float minSize = 0;
    /**
     * Cover edge in pixels; it stays 0 until getCoverSize first fills it.
     */
    private int coverSize;
    /**
     * Built on first use and then shared by the reply line of every row.
     */
    private ImageSpan replyLineSpan;

    public NotifyListAboutmeAdapter(MscBaseActivity activity) {
        super(R.layout.item_notify_system);
        this.activity = activity;

        // Example: with maxWidth 556, maxHeight is (int)(556 / 0.55) = 1010. The cast drops the
        // fraction before the value is stored as a float, so the box is always taller than it is
        // wide.
        this.maxWidth = (activity.screenWidth - MscTools.dpToPx(activity, 82)) * 2 / 3;
        this.maxHeight = (int) (this.maxWidth / 0.55);
        minSize = MscTools.dpToPx(this.activity, 10);

        // This listener acts only on the reply button, opening CommentActivity with the tapped
        // row's id and uid. Other child ids registered in convert also reach it but change nothing
        // here.
        setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.item_notify_system_reply_btn) {
                NotifyAboutmeModle notifyAboutmeModle = getItem(position);
                CommentActivity.start(activity, "paiid", notifyAboutmeModle.id, notifyAboutmeModle.uid, "", "", "", "", "", false);
            }
        });

        // Sets the title and hint texts shown while the list has no items.
        EmptyViewHelper.setupEmptyView(activity, this, "还没有收到消息", "赶紧去加好友互动起来吧！");
    }

    /**
     * The drawable bounds are a quarter as wide as they are tall. At a density of 3, 16dp is 48px,
     * which gives a 12 by 48 bar. Because the span is cached, the resource is read only once.
     */
    private ImageSpan getReplyLineSpan() {
        if (replyLineSpan == null) {
            Drawable replyLineDrab = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.reply_line, null);
            int h = MscTools.dpToPx(activity, 16);
            replyLineDrab.setBounds(0, 0, h / 4, h);
            this.replyLineSpan = new ImageSpan(replyLineDrab);
        }
        return replyLineSpan;
    }

    /**
     * Fills the text beside a cover. A missing title or message is hidden and the other may wrap
     * to two lines; when both are present, each is held to one line. Visibility is set on every
     * call because rows are recycled.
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
     * Writes width into r[0] and height into r[1]. Returns true only when a picture was scaled on
     * one side and then clamped on the other. Sizes that fail to parse become 0 and, like any side
     * at or under minSize, fall back to the full maxWidth by maxHeight box. Pictures that already
     * fit keep their own size.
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

        // Example with a 556 by 1010 box: 1112x500 scales to 556x250 and returns false. 600x3000
        // scales to a height of 2780, so the height is clamped to 1010, the aspect ratio is lost,
        // and the method returns true.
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

    private int getCoverSize() {
        // Values under 10 count as not yet computed, so the first call stores 60dp converted to
        // pixels.
        if (coverSize < 10) {
            this.coverSize = MscTools.dpToPx(activity, 60);
        }

        return coverSize;
    }

    @Override
    protected void convert(BaseViewHolder holder, NotifyAboutmeModle item) {

        // Runs before any field of item is read, so the reads below see whatever it sets.
        item.fix();

        ((UserAvatarView) holder.getView(R.id.item_notify_system_avatar)).setAvatar(activity, item.avatar, item.uid);
        holder.addOnClickListener(R.id.item_notify_system_avatar);
        holder.setText(R.id.item_notify_system_title, item.getTitle(activity));
        holder.setText(R.id.item_notify_system_dateline, item.dateline);

        // Both branches set both buttons because a recycled row keeps the previous row's
        // visibility. setGone with false hides a view and with true shows it.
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
        if (StringUtils.isEmpty(item.commentnote)) {
            holder.setGone(R.id.item_notify_system_note, false);
        } else {
            holder.setGone(R.id.item_notify_system_note, true);
            holder.setText(R.id.item_notify_system_note, StringUtils.toDisplayText(activity, item.commentnote));
        }

        /**
         * note pic
         */
        if (StringUtils.isEmpty(item.getPic())) {
            holder.setGone(R.id.item_notify_system_note_img_parent, false);
        } else {
            holder.setGone(R.id.item_notify_system_note_img_parent, true);
            // Taps on the picture frame are reported as item child clicks.
            holder.addOnClickListener(R.id.item_notify_system_note_img_parent);

            ImageView img = (ImageView) holder.getView(R.id.item_notify_system_note_img);
            FrameLayout parentView = (FrameLayout) holder.getView(R.id.item_notify_system_note_img_parent);

            int[] r = new int[2];
            // r is filled in place; the boolean result is not needed here.
            this.computeImageSize(r, item.getPic_w(), item.getPic_h());

            // The frame is resized before loading, so the loader gets the same pixel size the view
            // will have. requestLayout makes a recycled frame apply the new params.
            parentView.getLayoutParams().width = r[0];
            parentView.getLayoutParams().height = r[1];
            parentView.requestLayout();

            ImageLoader.displayInActivity(activity, item.getPic(), img, r[0], r[1]);
        }

        /**
         * reply note and pic
         */
        if (StringUtils.isEmpty(item.getCmessage()) && StringUtils.isEmpty(item.getCpic())) {
            holder.setGone(R.id.item_notify_system_note_reply, false);
        } else {
            holder.setGone(R.id.item_notify_system_note_reply, true);

            // The two placeholder characters are drawn as the reply bar, so the quoted text sits
            // right after it. When only a picture exists, the line is just the bar and the picture
            // label.
            SpannableStringBuilder sb = new SpannableStringBuilder("||");
            if (!StringUtils.isEmpty(item.getCmessage())) {
                sb.append(StringUtils.toDisplayText(activity, item.getCmessage()));
            }
            if (!StringUtils.isEmpty(item.getCpic())) {
                sb.append("[图片]");
            }

            // The span covers exactly the two placeholders; 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            sb.setSpan(getReplyLineSpan(), 0, 2, 33);
            holder.setText(R.id.item_notify_system_note_reply, sb);
        }

        /**
         *  content
         */
        holder.setGone(R.id.item_notify_system_content_rootparent, true);
        // With no cover, only the plain title line shows. With a cover, the image and
        // title/message block replace it, so exactly one of the two is visible.
        if (StringUtils.isEmpty(item.getContentCover())) {
            holder.setGone(R.id.item_notify_system_content01_parent, false);

            holder.setGone(R.id.item_notify_system_content02_title, true);
            holder.setText(R.id.item_notify_system_content02_title, item.getContentTitle());
            holder.addOnClickListener(R.id.item_notify_system_content02_title);
        } else {
            holder.setGone(R.id.item_notify_system_content02_title, false);
            holder.setGone(R.id.item_notify_system_content01_parent, true);

            ImageView img = (ImageView) holder.getView(R.id.item_notify_system_content01_img);
            ImageLoader.displayInActivity(activity, item.getContentCover(), img, getCoverSize(), getCoverSize());

            this.setupContent(holder, item.getContentTitle(), item.getContentMessage());
            holder.addOnClickListener(R.id.item_notify_system_content01_parent);
        }
    }

    /**
     * Rebinds every row so each one swaps its reply and delete buttons.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
