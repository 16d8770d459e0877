// Stand-in for BaseRecyclerViewAdapterHelper 2.x's com.chad.library.adapter.base.entity.MultiItemEntity.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type this item is shown with; BaseMultiItemQuickAdapter maps it to a layout. */
    int getItemType();
}
