/*
 * Lists search keyword suggestions as text rows and forwards item taps to the listener given at
 * construction.
 */
package com.valdadex.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;

public class SearchTipKeywordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchTipKeywordAdapter(OnItemClickListener onItemClickListener) {
        super(R.layout.item_search_tipkeyword);
        this.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, final String item) {
        helper.setText(R.id.item_search_tipkeyword_text, item);
        // The tip view is shown only on the row at adapter position 0; every other row hides it.
        helper.setGone(R.id.item_search_tipkeyword_tip, helper.getAdapterPosition() == 0);
    }
}
