/*
 * Shows tip tags as "#name" rows; tapping a row opens the tag-filtered list for that tip's name,
 * using the context passed to the constructor.
 */
package com.valdadex.android.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.modle.PaiTipListModle;

public class PaiTipAdapter extends BaseQuickAdapter<PaiTipListModle, BaseViewHolder> {


    public PaiTipAdapter(Context context) {
        super(R.layout.item_paitiplist);

        setOnItemClickListener((adapter, view, position) -> PaiListByTag.launch(context, getItem(position).tipname));
    }

    @Override
    protected void convert(BaseViewHolder helper, PaiTipListModle item) {
        helper.setText(R.id.item_paitiplist_text, "#" + item.tipname);
    }
}
