/*
 * Lists the user's recipe drafts, each with a title, a status-dependent message and time line, and
 * an optional cover thumbnail. Tapping a draft opens it in RecipeUploadActivity unless it is under
 * review.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

public class RecipeDraftAdapter extends BaseQuickAdapter<RecipeListModle, BaseViewHolder> {

	/**
	 * Cover thumbnails are loaded at a 100dp square.
	 */
	private int thumbSize;//图片尺寸
	private MscBaseActivity activity;

	public RecipeDraftAdapter(MscBaseActivity activity) {
		super(R.layout.item_draft);

		this.activity = activity;
		this.thumbSize = MscTools.dpToPx(activity, 100);

		this.setOnItemClickListener((adapter, view, i) -> {
			// State "-1" means under review, so taps do nothing.
			if (getItem(i).getState().equals("-1")) {// 审核中，不能编辑
				return;
			}
			RecipeUploadActivity.openEditor(activity, getItem(i).id);
		});
	}

    @Override
    protected void convert(BaseViewHolder holder, RecipeListModle modle) {
        holder.setText(R.id.item_draft_title, modle.getSubject());
        // "-2" (rejected) shows the note and a red rejection time, and "-1" shows the note with a
        // fixed red warning. Every other state shows the main ingredients with a grey update time.
        if (modle.getState().equals("-2")) {// 退稿
            holder.setText(R.id.item_draft_message, modle.getNote());
            holder.setTextColor(R.id.item_draft_time, 0xFFFF6767);
            holder.setText(R.id.item_draft_time, "退稿于 " + modle.getEdittime());
        } else if (modle.getState().equals("-1")) {// 审核中，不能编辑
            holder.setText(R.id.item_draft_message, modle.getNote());
            holder.setTextColor(R.id.item_draft_time, 0xFFFF6767);
            holder.setText(R.id.item_draft_time, "待审核，请勿编辑");
        } else {// 正常草稿
            holder.setText(R.id.item_draft_message, modle.getMainingredient());
            holder.setTextColor(R.id.item_draft_time, 0xFF999999);
            holder.setText(R.id.item_draft_time, "更新于 " + modle.getEdittime());
        }
        // Without a cover the image view is hidden and no load is started.
        if (StringUtils.isEmpty(modle.fcover)) {
            holder.setVisible(R.id.item_draft_img, false);
        } else {
            holder.setVisible(R.id.item_draft_img, true);
            ImageView img = (ImageView) holder.getView(R.id.item_draft_img);
            ImageLoader.displayInActivity(activity, modle.fcover, img, thumbSize, thumbSize);
        }
    }
}
