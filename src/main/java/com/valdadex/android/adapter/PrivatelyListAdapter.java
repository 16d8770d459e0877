/*
 * Binds private-message rows in a RecyclerView, placing each message on the current user's side or
 * the other party's side, and showing text, an image, or text with a tappable picture marker.
 * convert picks the side by comparing the message uid with UserSession and sizes image boxes
 * through fitImageSize. For the user's own image messages, convert also merges upload records from
 * OssUploadManager into the item. updateItemState receives upload events, writes progress or state
 * onto the matching item and re-binds that row, so convert is where that state becomes visible.
 * setShowDelete toggles the delete button on every row by redrawing the whole list.
 */
package com.valdadex.android.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.PrivatelyAllListModle;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.view.UserAvatarView;

import java.io.File;

public class PrivatelyListAdapter extends BaseQuickAdapter<PrivatelyAllListModle, BaseViewHolder> {
    /**
     * Host activity, used for sizes, image loading and dialogs; it is checked for finished before
     * any delayed work touches views.
     */
    private MscBaseActivity activity;
    /**
     * Pixel bounds for image message boxes, computed once in the constructor; fitImageSize scales
     * images to fit within them.
     */
    private float maxImageWidth, maxImageHeight;
    /**
     * Images whose parsed width or height is at or below this 10dp value are treated as having
     * unknown size.
     */
    private float minImageSize = 0;
    /**
     * When true, every row shows its delete button; it changes only through setShowDelete.
     */
    private boolean showDelete = false;

    public PrivatelyListAdapter(MscBaseActivity activity, RecyclerView list) {
        super(R.layout.item_privatelylist);
        this.activity = activity;

        // Two thirds of the screen width left after an 82dp margin, using int arithmetic; e.g. a
        // 1080px screen where 82dp is 246px gives (1080 - 246) * 2 / 3 = 556.
        maxImageWidth = (activity.screenWidth - MscTools.dpToPx(activity, 82)) * 2 / 3;
        // Tall boxes are allowed up to width / 0.55; with 556 that is 1010.9, truncated to 1010.
        maxImageHeight = (int) (maxImageWidth / 0.55);
        minImageSize = MscTools.dpToPx(activity, 10);

        // Sets up the view shown when the list holds no messages.
        EmptyViewHelper.setupEmptyView(activity, this, "还没有收到私信", "赶紧去加好友互动起来吧！");
    }

    //true：说明需要压缩一下，同时返回实际尺寸
    private boolean fitImageSize(int[] realSize, String w, String h) {
        // Callers read the result from the array they pass in; a replacement array created here
        // stays local to this method.
        if (realSize == null) {
            realSize = new int[]{0, 0};
        }
        // Missing or unparsable dimensions become 0, which falls into the small-size case below.
        float height = StringUtils.parseFloatOrDefault(h, 0);
        float width = StringUtils.parseFloatOrDefault(w, 0);
        // Unknown or tiny images get the full max box; e.g. a width of "0" gives 556 x 1010.
        if (height <= minImageSize || width <= minImageSize) {
            realSize[0] = (int) maxImageWidth;
            realSize[1] = (int) maxImageHeight;
            return false;
        }

        // The image already fits, so it keeps its natural size; e.g. 300 x 400 stays 300 x 400.
        if (height <= maxImageHeight && width <= maxImageWidth) {
            realSize[0] = (int) width;
            realSize[1] = (int) height;
            return false;
        }

        // Too wide: scale to the max width keeping the aspect ratio, e.g. 1200 x 800 becomes 556 x
        // 370 (800 * 556 / 1200 = 370.6). If the scaled height still exceeds the cap, the height
        // is clamped instead, and only that clamped case reaches return true.
        if (width > maxImageWidth) {
            float w2 = maxImageWidth;
            float h2 = height * w2 / width;
            realSize[0] = (int) w2;
            if (h2 > maxImageHeight) {
                realSize[1] = (int) maxImageHeight;
            } else {
                realSize[1] = (int) h2;
                return false;
            }
        } else {
            // Only too tall: scale the width by the height ratio, e.g. 400 x 2020 becomes 200 x
            // 1010, and return true.
            if (height > maxImageHeight) {
                float h2 = maxImageHeight;
                realSize[0] = (int) (width * h2 / height);
                realSize[1] = (int) h2;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PrivatelyAllListModle item) {
        TextView textView = null;
        SpannableStringBuilder spannableBuilder = null;

        // The delete button is shown or gone according to showDelete on every bind.
        helper.setGone(R.id.item_privatelylist_delete, showDelete);
        // Tags the row view with its current item, so the Glide callback below can tell whether
        // the holder has been recycled for another message.
        helper.itemView.setTag(R.id.item_privatelylist_img_parent, item);
        // Each addOnClickListener routes taps on that child view to the adapter's item child click
        // listener.
        helper.addOnClickListener(R.id.item_privatelylist_delete);

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_privatelylist_avatar_other));
        helper.addOnClickListener(R.id.item_privatelylist_avatar_other);

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_privatelylist_avatar));
        helper.addOnClickListener(R.id.item_privatelylist_avatar);

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_privatelylist_img_parent));
        helper.addOnClickListener(R.id.item_privatelylist_img_parent);

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_privatelylist_img_retry));
        helper.addOnClickListener(R.id.item_privatelylist_img_retry);

        TapOnlyTouchUtil.setTapOnlyTouchListener(helper.getView(R.id.item_privatelylist_img_parent_other));
        helper.addOnClickListener(R.id.item_privatelylist_img_parent_other);

        // A time header appears on the first row, and wherever this message's ptime is more than
        // 300 greater than the previous row's. E.g. ptimes 1000 then 1200 share one header, while
        // 1000 then 1400 get a second one.
        if (helper.getLayoutPosition() == 0 || item.ptime - getItem(helper.getLayoutPosition() - 1).ptime > 300) {
            helper.setGone(R.id.item_privatelylist_time_parent, true);
            helper.setText(R.id.item_privatelylist_time, MscTools.formatRelativeTime(item.ptime));
        } else {
            helper.setGone(R.id.item_privatelylist_time_parent, false);
        }

        // Own messages: every view on the other party's side is hidden, along with upload retry
        // and progress, so later branches only switch on what they use.
        if (item.uid.equals(UserSession.getUid())) {// 自己
            helper.setGone(R.id.item_privatelylist_avatar_other, false);
            helper.setGone(R.id.item_privatelylist_message_other, false);
            helper.setGone(R.id.item_privatelylist_img_parent_other, false);
            helper.setGone(R.id.item_privatelylist_img_retry, false);
            helper.setGone(R.id.item_privatelylist_img_progress_lay, false);
            helper.setGone(R.id.item_privatelylist_avatar, true);
            ((UserAvatarView) helper.getView(R.id.item_privatelylist_avatar)).setAvatar(activity, item.avatar, item.uid);

            // Empty message: shows an empty text bubble and returns before the shared setText at
            // the end.
            if (StringUtils.isEmpty(item.pic) && StringUtils.isEmpty(item.message)) {// 无内容
                helper.setGone(R.id.item_privatelylist_img_parent, false);
                helper.setGone(R.id.item_privatelylist_message, true);
                helper.setText(R.id.item_privatelylist_message, "");
                return;
            } else if (StringUtils.isEmpty(item.message)) {// 仅图片
                helper.setGone(R.id.item_privatelylist_message, false);
                helper.setGone(R.id.item_privatelylist_img_parent, true);
                ImageView imgView = (ImageView) helper.getView(R.id.item_privatelylist_img);
                final FrameLayout parentView = (FrameLayout) helper.getView(R.id.item_privatelylist_img_parent);

                // 检查一下上传本地临时数据
                if (OssUploadManager.getInstance().hasRecord(item.pid)) {
                    item.local_picPath = OssUploadManager.getInstance().getPath(item.pid);
                    item.local_aliPath = OssUploadManager.getInstance().getAliPath(item.pid);
                    item.local_state = OssUploadManager.getInstance().getState(item.pid);
                }

                // No local file: the box is sized from the server-provided pic_w/pic_h and the
                // remote image is loaded. Returning here leaves retry and progress hidden.
                if (StringUtils.isEmpty(item.local_picPath)) {// 没有本地数据
                    int[] imgSize = new int[2];
                    fitImageSize(imgSize, item.pic_w, item.pic_h);
                    parentView.getLayoutParams().width = imgSize[0];
                    parentView.getLayoutParams().height = imgSize[1];
                    parentView.requestLayout();

                    // 本地原图不存在，加载网图
                    ImageLoader.displayInActivity(activity, item.pic, imgView, imgSize[0], imgSize[1]);
                    return;
                } else {// 有本地数据，加载本地，但是本地路径存在，但原图却不一定存在或不完整
                    // Local file: its size is unknown until it is decoded, so the bitmap is loaded
                    // first and the box is sized from its real dimensions.
                    RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
                    request.load(new File(item.local_picPath));
                    request.into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The callback runs later, so it does nothing if the activity has
                            // finished or the row now shows a different item (the tag is set at
                            // the start of convert).
                            if (activity == null || activity.finished) return;
                            if (helper.itemView.getTag(R.id.item_privatelylist_img_parent) != item) return;
                            if (bitmap == null || bitmap == null) return;
                            String w = bitmap.getWidth() + "";
                            String h = bitmap.getHeight() + "";
                            // Stores the decoded size on the item.
                            item.pic_w = w;
                            item.pic_h = h;
                            int[] imgSize = new int[2];
                            fitImageSize(imgSize, w, h);
                            parentView.getLayoutParams().width = imgSize[0];
                            parentView.getLayoutParams().height = imgSize[1];
                            parentView.requestLayout();

                            // Loads the local file again through ImageLoader at the fitted size.
                            ImageLoader.displayInActivity(activity, item.local_picPath, imgView, imgSize[0], imgSize[1]);
                        }
                    });
                }

                // 状态
                if (item.getLocal_state().equals("2")) {
                    helper.setGone(R.id.item_privatelylist_img_retry, true);
                    helper.setGone(R.id.item_privatelylist_img_progress_lay, false);
                } else if (item.getLocal_state().equals("1")) {
                    helper.setGone(R.id.item_privatelylist_img_retry, false);
                    helper.setGone(R.id.item_privatelylist_img_progress_lay, true);
                    // 进度条显示，在updateItemState里更新
                    ProgressBar progressBar = helper.getView(R.id.item_privatelylist_img_progress);
                    String progress;
                    maybe:
                    {
                        // Until both counts are non-zero the bar shows 0%; breaking out of the
                        // labeled block skips setMax, so a zero maximum is never set.
                        if (item.local_progress_curr == 0 || item.local_progress_total == 0) {
                            progressBar.setProgress(0);
                            progress = "0%";
                            break maybe;
                        }
                        progressBar.setMax((int) item.local_progress_total);
                        progressBar.setProgress((int) item.local_progress_curr);
                        // The percentage is truncated to an int; e.g. 512 of 2048 gives 25%.
                        progress = ((int) ((float) item.local_progress_curr / item.local_progress_total * 100)) + "%";
                    }
                    helper.setText(R.id.item_privatelylist_img_progress_text, progress);
                }
                return;
            } else {// 文字，可附带图片
                // Text message: the image box stays hidden, and a picture attached to the text is
                // reached through a clickable marker instead.
                helper.setGone(R.id.item_privatelylist_img_parent, false);
                helper.setGone(R.id.item_privatelylist_message, true);
                textView = helper.getView(R.id.item_privatelylist_message);
                textView.setTextIsSelectable(true);

                spannableBuilder = new SpannableStringBuilder("");
                // toDisplayText turns the raw message into display text before the optional marker
                // is appended.
                spannableBuilder.append(StringUtils.toDisplayText(activity, item.message));
                if (!StringUtils.isEmpty(item.pic)) {
                    spannableBuilder.append("[查看图片]");
                    final TextView finalTextView = textView;
                    // Tapping the marker opens the picture in PhotoViewDialog, passing this text
                    // view.
                    ClickableSpan click = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            PhotoViewDialog.Factory.newInstance(item.pic, finalTextView).show(activity.getSupportFragmentManager(), null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The marker is drawn in a fixed teal colour without an underline.
                            ds.setColor(0xFF3E9999);
                            ds.setUnderlineText(false);
                        }
                    };
                    // The span covers only the marker just appended, from the length minus the
                    // marker length up to the end.
                    spannableBuilder.setSpan(click, spannableBuilder.length() - "[查看图片]".length(), spannableBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is required for the ClickableSpan to receive taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } else {// 对方
            // Other party's messages mirror the own-message branch using the _other views; with no
            // upload state here, images always load from the remote pic.
            helper.setGone(R.id.item_privatelylist_avatar, false);
            helper.setGone(R.id.item_privatelylist_message, false);
            helper.setGone(R.id.item_privatelylist_img_parent, false);
            helper.setGone(R.id.item_privatelylist_avatar_other, true);
            ((UserAvatarView) helper.getView(R.id.item_privatelylist_avatar_other)).setAvatar(activity, item.avatar, item.uid);

            if (StringUtils.isEmpty(item.pic) && StringUtils.isEmpty(item.message)) {// 无内容
                helper.setGone(R.id.item_privatelylist_img_parent_other, false);
                helper.setGone(R.id.item_privatelylist_message_other, true);
                helper.setText(R.id.item_privatelylist_message_other, "");
                return;
            } else if (StringUtils.isEmpty(item.message)) {// 仅图片
                helper.setGone(R.id.item_privatelylist_message_other, false);
                helper.setGone(R.id.item_privatelylist_img_parent_other, true);
                ImageView imgView = (ImageView) helper.getView(R.id.item_privatelylist_img_other);
                FrameLayout parentView = (FrameLayout) helper.getView(R.id.item_privatelylist_img_parent_other);
                int[] imgSize = new int[2];
                fitImageSize(imgSize, item.pic_w, item.pic_h);
                parentView.getLayoutParams().width = imgSize[0];
                parentView.getLayoutParams().height = imgSize[1];
                parentView.requestLayout();

                ImageLoader.displayInActivity(activity, item.pic, imgView, imgSize[0], imgSize[1]);
                return;
            } else {// 文字，可附带图片
                helper.setGone(R.id.item_privatelylist_img_parent_other, false);
                helper.setGone(R.id.item_privatelylist_message_other, true);
                textView = helper.getView(R.id.item_privatelylist_message_other);
                textView.setTextIsSelectable(true);

                spannableBuilder = new SpannableStringBuilder("");
                spannableBuilder.append(StringUtils.toDisplayText(activity, item.message));
                if (!StringUtils.isEmpty(item.pic)) {
                    spannableBuilder.append("[查看图片]");
                    final TextView finalTextView = textView;
                    ClickableSpan click = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            PhotoViewDialog.Factory.newInstance(item.pic, finalTextView).show(activity.getSupportFragmentManager(), null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(0xFF3E9999);
                            ds.setUnderlineText(false);
                        }
                    };
                    spannableBuilder.setSpan(click, spannableBuilder.length() - "[查看图片]".length(), spannableBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
        // Only the two text branches reach this line, and both set textView and spannableBuilder;
        // every other branch has already returned.
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
    }

    // 当有本地文件更新的时候或者上传进度面板更新的时候
    public void updateItemState(EventMessage data) {
        // Events arriving after the activity has finished are dropped.
        if (activity == null || activity.finished) return;
        String id = data.getString("id");
        boolean isUpdateProgress = data.getBoolean("isUpdateProgress");
        // Progress events store byte counts on the item with a matching pid. The row is re-bound
        // only while its state is "1", since only then does convert show the progress panel.
        if (isUpdateProgress) {// true 更新进度
            if (getData() != null && getData().size() > 0) {
                long currentSize = data.getLong("currentSize");
                long totalSize = data.getLong("totalSize");
                for (int i = 0; i < getData().size(); i++) {
                    if (getItem(i).pid.equals(id)) {
                        getItem(i).local_progress_curr = currentSize;
                        getItem(i).local_progress_total = totalSize;
                        // 没有在上传数据
                        if (!getItem(i).getLocal_state().equals("1")) {
                            break;
                        }
                        // Adapter positions are offset by the header count, and the item is passed
                        // as the payload.
                        notifyItemRangeChanged(getHeaderLayoutCount() + i, 1, getItem(i));
                        break;
                    }
                }
            }
        } else {
            String state = data.getString("state");
            // State events without a state are ignored.
            if (state == null) return;
            if (getData() != null && getData().size() > 0) {
                for (int i = 0; i < getData().size(); i++) {
                    if (getItem(i).pid.equals(id)) {
                        // "3" means the upload finished. Clearing local_aliPath and local_state
                        // hides retry and progress on re-bind, unless the upload manager still
                        // holds a record for the pid. local_picPath is kept, so the row still
                        // shows the local file.
                        if (state.equals("3")) {// 上传结束，清除本地状态
                            getItem(i).local_aliPath = null;
                            getItem(i).local_state = null;
                            notifyItemRangeChanged(getHeaderLayoutCount() + i, 1, getItem(i));
                            break;
                        }
                        // Failure "2" is stored so the retry button shows. Other states are not
                        // stored here and reach the row only through the manager's record on
                        // re-bind.
                        if (state.equals("2")) {// 失败后记下状态
                            getItem(i).local_state = state;
                        }
                        notifyItemRangeChanged(getHeaderLayoutCount() + i, 1, getItem(i));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Redraws every row, because the delete button's visibility is applied in convert.
     */
    public void setShowDelete(boolean show) {
        this.showDelete = show;
        this.notifyDataSetChanged();
    }
}
