/*
 * Binds ingredient entries into small-picture rows that each show a square thumbnail, and tapping
 * a row opens the classified recipe list for that ingredient. The tap passes the fixed type "5"
 * along with the ingredient's id and name. The thumbnail side length is computed once in the
 * constructor and reused on every bind.
 */
package com.valdadex.android.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.IngredientListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;

public class IngredientListAdapter extends BaseQuickAdapter<IngredientListModle, BaseViewHolder> {
   private boolean showTitleTip = false;
   private MscBaseActivity activity;
   private int itemSize;

   public IngredientListAdapter(MscBaseActivity activity) {
      super(R.layout.item_recipelist_smallpic);
      this.activity = activity;
      // Three thumbnails share the screen width less 32dp. For example, on a 1080px screen where
      // 32dp is 96px, each side is (1080-96)/3 = 328px.
      itemSize = (activity.screenWidth - MscTools.dpToPx(activity, 32.0F)) / 3;

      setOnItemClickListener((adapter, view, position) -> {
         RecipeListByClassifyActivity.start(this.activity, "5", getItem(position).id, getItem(position).name);
      });
   }

   @Override
   protected void convert(BaseViewHolder helper, IngredientListModle modle) {
      // The like and favourite icons of the shared row layout are hidden, because setGone with
      // false sets a view to GONE.
      helper.setGone(R.id.item_recipelist_smallpic_zan, false);
      helper.setGone(R.id.item_recipelist_smallpic_fav, false);

      helper.setText(R.id.item_recipelist_smallpic_title, modle.name);
      // The title tip reflects the flag at bind time, and setShowTitleTip triggers no refresh, so
      // rows already shown keep their old state until they are rebound.
      helper.setGone(R.id.item_recipelist_smallpic_titletip, showTitleTip);
      helper.setText(R.id.item_recipelist_smallpic_msg, modle.summary);

      ImageView imageView = helper.getView(R.id.item_recipelist_smallpic_img);
      // The layout params are forced to the square size and a relayout is requested, so the view
      // matches the size passed to the image loader.
      imageView.getLayoutParams().height = itemSize;
      imageView.getLayoutParams().width = itemSize;
      imageView.requestLayout();
      ImageLoader.display(activity, modle.imgs, imageView, itemSize, itemSize);
   }

   public void setShowTitleTip(boolean showTitleTip) {
      this.showTitleTip = showTitleTip;
   }
}
