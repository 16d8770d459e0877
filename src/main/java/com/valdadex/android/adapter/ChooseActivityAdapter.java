/*
 * Shows a two-level list of upload activities for the user to pick from. Type 0 rows are parents
 * and type 1 rows are their children; both use one layout and all groups start expanded. Clicking
 * a child, or a parent with no children, stores its id and display text and calls finish on the
 * host activity, while clicking a parent with children toggles its expansion. The preselected id
 * is matched while parent rows bind, so getSelectedText returns that entry's label once its parent
 * row has been bound.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.UploadChooseActivityChild;
import com.valdadex.android.modle.UploadChooseActivityItem;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;

import java.util.List;

/**
 * 描述：选择上传活动
 */
public class ChooseActivityAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private MscBaseActivity activity;
    private int imageSize;
    /**
     * Starts as the preselected id and is replaced when the user clicks a selectable row.
     */
    private String selectedId;
    /**
     * Set only while a row is bound or clicked, so it stays null, returned as empty, until the
     * matching parent row has been bound.
     */
    private String selectedText;

    public ChooseActivityAdapter(MscBaseActivity activity, List<MultiItemEntity> itemList, String selectedId) {
        super(itemList);
        this.activity = activity;
        this.selectedId = selectedId;
        imageSize = MscTools.dpToPx(activity, 60.0F);
        addItemType(0, R.layout.item_chooseactivity);
        addItemType(1, R.layout.item_chooseactivity);
        expandAll();
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {

        switch (holder.getItemViewType()) {
            case 1:
                final UploadChooseActivityChild actionModel = (UploadChooseActivityChild) item;
                holder.setText(R.id.item_chooseactivity_title, actionModel.getSubject());
                // The image is made invisible rather than gone, so it still takes up height. Child
                // rows use 5/8 of imageSize, and with integer division 180px becomes 180 / 8 * 5 =
                // 110.
                holder.setVisible(R.id.item_chooseactivity_img, false);
                holder.setGone(R.id.item_chooseactivity_selectoricon, false);
                ImageView itemImage = holder.getView(R.id.item_chooseactivity_img);
                itemImage.getLayoutParams().height = imageSize / 8 * 5;
                itemImage.requestLayout();
                holder.itemView.setOnClickListener(view -> {
                    selectedId = actionModel.id;
                    selectedText = actionModel.getParentSubject() + " · " + actionModel.getSubject();
                    activity.finish();
                });
                break;
            case 0:
                final UploadChooseActivityItem expandItem = (UploadChooseActivityItem) item;
                holder.setText(R.id.item_chooseactivity_title, expandItem.subject);
                holder.setVisible(R.id.item_chooseactivity_img, true);
                // 加载图片
                ImageView imageView = holder.getView(R.id.item_chooseactivity_img);
                imageView.getLayoutParams().height = imageSize;
                imageView.requestLayout();
                ImageLoader.displayInActivity(activity, expandItem.pic, imageView, imageSize, imageSize);
                imageView.setOnClickListener(view -> {
                    WebActivity.openPage(activity, expandItem.address);
                });
                List<UploadChooseActivityChild> childList = expandItem.childlist;
                if (childList == null || childList.isEmpty()) {
                    holder.setGone(R.id.item_chooseactivity_selectoricon, false);
                    // getSelectedId is used instead of the field so a null preselection compares
                    // as an empty string.
                    if (getSelectedId().equals(expandItem.id)) {
                        selectedText = expandItem.getSubject();
                    }
                    holder.itemView.setOnClickListener(view -> {
                        selectedId = expandItem.id;
                        selectedText = expandItem.getSubject();
                        activity.finish();
                    });
                } else {
                    // The children are scanned here because a preselected child's label needs the
                    // parent's text, which is at hand only when the parent row binds.
                    for (UploadChooseActivityChild child : expandItem.childlist) {
                        if (getSelectedId().equals(child.id)) {
                            selectedText = expandItem.getSubjectOrTitle() + " · " + child.getSubject();
                        }
                    }
                    holder.setGone(R.id.item_chooseactivity_selectoricon, true);
                    ImageView selectedIcon = holder.getView(R.id.item_chooseactivity_selectoricon);
                    // The icon's selected state shows whether the group is expanded.
                    selectedIcon.setSelected(expandItem.isExpanded());
                    holder.itemView.setOnClickListener(view -> {
                        // The position is read at click time, because expanding or collapsing
                        // earlier groups shifts rows after binding.
                        int pos = holder.getAdapterPosition();
                        if (expandItem.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    });
                }
                break;
        }
    }

    public String getSelectedText() {
        return selectedText == null ? "" : selectedText;
    }

    public String getSelectedId() {
        return selectedId == null ? "" : selectedId;
    }
}
