/*
 * Binds system notification rows: each NotifySystemModle is passed through fix() first, then the
 * avatar, title, relative time, optional note and delete button are filled, and one content block
 * is chosen by checking text-only, recipe, goods and template "10000" with a cover, in that order.
 * Taps on the avatar, note, delete button and content blocks are registered as child clicks, so
 * the hosting screen handles them through the adapter's child-click listener. The showDelete flag
 * is shared by all rows and changed only through setShowDelete, which rebinds the whole list.
 */
package com.valdadex.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.NotifySystemModle;
import com.valdadex.android.modle.NotifySystemTemplateModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.UserAvatarView;

public class NotifyListSystemAdapter extends BaseQuickAdapter<NotifySystemModle, BaseViewHolder> {

    private MscBaseActivity activity;
    private boolean showDelete = false;

    public NotifyListSystemAdapter(MscBaseActivity activity) {
        super(R.layout.item_notify_system);
        this.activity = activity;

        // Sets up the empty-state view with a headline and a hint text through EmptyViewHelper.
        EmptyViewHelper.setupEmptyView(activity, this, "还没有收到消息", "欢迎发表内容，参与活动！");
    }

    private int avatarSize;

    private int getAvatarSize() {
        // Any value under 10, including the initial 0, counts as not yet computed, so the 60dp
        // conversion runs on first use and is then reused for both width and height of every
        // cover.
        if (avatarSize < 10) {
            avatarSize = MscTools.dpToPx(activity, 60.0F);
        }
        return avatarSize;
    }

    /**
     * An empty string hides its view. When both texts are present each gets one line; when only
     * one is present it gets two, e.g. title "A" with an empty message gives a two-line title and
     * a hidden message.
     */
    private void bindTitleAndMessage(BaseViewHolder holder, String title, String message) {
        TextView item_notify_system_content01_title = holder.getView(R.id.item_notify_system_content01_title);
        TextView item_notify_system_content01_message = holder.getView(R.id.item_notify_system_content01_message);

        if (StringUtils.isEmpty(title)) {
            item_notify_system_content01_title.setVisibility(View.GONE);
        } else {
            item_notify_system_content01_title.setVisibility(View.VISIBLE);
            item_notify_system_content01_title.setMaxLines(StringUtils.isEmpty(message) ? 2 : 1);
            item_notify_system_content01_title.setText(title);
        }

        if (StringUtils.isEmpty(message)) {
            item_notify_system_content01_message.setVisibility(View.GONE);
        } else {
            item_notify_system_content01_message.setVisibility(View.VISIBLE);
            item_notify_system_content01_message.setMaxLines(!StringUtils.isEmpty(title) ? 1 : 2);
            item_notify_system_content01_message.setText(message);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifySystemModle item) {
        item.fix();

        UserAvatarView avatar = helper.getView(R.id.item_notify_system_avatar);

        avatar.setAvatar(activity, item.template_data.avatar, item.template_data.uid);
        helper.addOnClickListener(R.id.item_notify_system_avatar);


        helper.setText(R.id.item_notify_system_title, item.getTitle());
        helper.setText(R.id.item_notify_system_dateline, MscTools.formatRelativeTimeText(item.template_data.dateline));

        // In BaseQuickAdapter setGone(id, true) makes the view visible and false makes it GONE;
        // the delete button only gets a click listener while showDelete is on.
        if (showDelete) {
            helper.setGone(R.id.item_notify_system_delete, true);
            helper.addOnClickListener(R.id.item_notify_system_delete);
        } else {
            helper.setGone(R.id.item_notify_system_delete, false);
        }

        if (StringUtils.isEmpty(item.template_data.getNote())) {
            helper.setGone(R.id.item_notify_system_note, false);
        } else {
            helper.setGone(R.id.item_notify_system_note, true);
            helper.setText(R.id.item_notify_system_note, item.template_data.getNote());

            // The note is tappable only for template "10001" here; the "10000" cover branch below
            // registers it as well.
            if (item.template_id.equals("10001")) {
                helper.addOnClickListener(R.id.item_notify_system_note);
            }
        }


        // Row views are recycled, so every branch sets the visibility of all three child blocks to
        // keep a previous item's block from showing through.
        if (item.hasContentOnlyText()) {
            helper.setGone(R.id.item_notify_system_content_rootparent, true);
            helper.setGone(R.id.item_notify_system_content01_parent, false);
            helper.setGone(R.id.item_notify_system_content03_parent, false);

            helper.setGone(R.id.item_notify_system_content02_title, true);
            helper.setText(R.id.item_notify_system_content02_title, item.getOnlyTextContentTitle());

            helper.addOnClickListener(R.id.item_notify_system_content02_title);


        } else if (item.hasRecipe()) {
            // Recipe: only the first block shows, with the cover, the recipe name as title and the
            // main ingredient as message.
            helper.setGone(R.id.item_notify_system_content_rootparent, true);
            helper.setGone(R.id.item_notify_system_content03_parent, false);
            helper.setGone(R.id.item_notify_system_content02_title, false);

            helper.setGone(R.id.item_notify_system_content01_parent, true);
            ImageView item_notify_system_content01_img = helper.getView(R.id.item_notify_system_content01_img);
            ImageLoader.displayInActivity(activity, item.template_data.cover, item_notify_system_content01_img, getAvatarSize(), getAvatarSize());

            bindTitleAndMessage(helper, item.template_data.getRecipeName(), item.template_data.getRecipeMainIngrrdient());

            helper.addOnClickListener(R.id.item_notify_system_content01_parent);

        } else if (item.hasGoods()) {
            // Goods: only the third block shows, filled from the first commodity; any further
            // commodities are not displayed.
            helper.setGone(R.id.item_notify_system_content_rootparent, true);
            helper.setGone(R.id.item_notify_system_content02_title, false);
            helper.setGone(R.id.item_notify_system_content01_parent, false);

            helper.setGone(R.id.item_notify_system_content03_parent, true);
            ImageView item_notify_system_content03_img = helper.getView(R.id.item_notify_system_content03_img);
            ImageLoader.displayInActivity(activity, item.template_data.commodity.get(0).pic500, item_notify_system_content03_img, getAvatarSize(), getAvatarSize());

            helper.setText(R.id.item_notify_system_content03_title, item.template_data.commodity.get(0).cname);
            helper.setText(R.id.item_notify_system_content03_message, item.template_data.commodity.get(0).ctsubject);

            helper.addOnClickListener(R.id.item_notify_system_content03_parent);

        } else if (item.template_id.equals("10000") && !StringUtils.isEmpty(item.template_data.cover)) {
            // Reuses the first block with subject and summary, and also makes the note and the
            // header title clickable.
            helper.setGone(R.id.item_notify_system_content_rootparent, true);
            helper.setGone(R.id.item_notify_system_content03_parent, false);
            helper.setGone(R.id.item_notify_system_content02_title, false);

            helper.setGone(R.id.item_notify_system_content01_parent, true);
            ImageView item_notify_system_content01_img = helper.getView(R.id.item_notify_system_content01_img);
            ImageLoader.displayInActivity(activity, item.template_data.cover, item_notify_system_content01_img, getAvatarSize(), getAvatarSize());

            NotifySystemTemplateModle templateData = item.template_data;
            bindTitleAndMessage(helper, templateData.subject, templateData.summary);

            helper.addOnClickListener(R.id.item_notify_system_content01_parent);
            helper.addOnClickListener(R.id.item_notify_system_note);
            helper.addOnClickListener(R.id.item_notify_system_title);

        } else {
            // Hiding the root hides all three content blocks at once.
            helper.setGone(R.id.item_notify_system_content_rootparent, false);
        }


    }

    /**
     * convert reads showDelete on every bind, so all rows are rebound to show or hide their delete
     * buttons.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        this.notifyDataSetChanged();
    }
}
