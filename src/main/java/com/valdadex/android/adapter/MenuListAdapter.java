/*
 * Binds menus as rows showing a square cover, title, message and favourite counter, and toggles
 * each menu's favourite state on the server from its icon. The icon's selected state decides
 * whether the tap removes or adds the favourite. Success updates the counter through a partial
 * refresh flagged by _isNotify, or, after enableFavRemoveMode, removes the row instead. Tapping a
 * row opens the menu details and stores clickedPos, which handleActivityResult uses to apply the
 * favourite change sent back.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.MscListIconView;

public class MenuListAdapter extends BaseQuickAdapter<MenuListModle, BaseViewHolder> {
   private MscBaseActivity activity;
   private int itemSize;
   private boolean favHidden = false;
   /**
    * Index of the row whose details were opened, or -1 when none. handleActivityResult reads it
    * and clears it.
    */
   private int clickedPos = -1;
   /**
    * When true, every favourite icon shows as selected, and unfavouriting removes the row instead
    * of lowering its count.
    */
   private boolean removeOnFavOff = false;

   public MenuListAdapter(MscBaseActivity activity) {
      super(R.layout.item_menulist);
      this.activity = activity;
      // Three columns across the screen width less 32dp, so (1080-96)/3 = 328px when 32dp is 96px.
      itemSize = (activity.screenWidth - MscTools.dpToPx(activity, 32.0F)) / 3;
      bindListeners();
   }

   private void bindListeners() {
      setOnItemClickListener(
         (adapter, view, position) -> {
            clickedPos = position;
            MenuDetailsActivity.start(activity, getItem(position).id);
         }
      );
      setOnItemChildClickListener(
         new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
               if (view.getId() == R.id.item_menulist_fav) {
                  // A selected icon means the menu is favourited, so the tap removes the
                  // favourite; otherwise it adds one.
                  if (view.isSelected()) {
                     // The item itself is captured rather than its position, because rows may move
                     // or be removed before the server answers.
                     final MenuListModle item = getItem(position);
                     RecipeFavoriteHelper.removeCollectFav(
                        activity,
                        item.id,
                        new ActionCallback() {
                           @Override
                           public boolean onSuccess()
                           {
                              // The index is looked up again when the callback runs; -1 means the
                              // item has left the list, so nothing is updated.
                              int pos = getData().indexOf(item);
                              if (pos < 0) {
                                 return super.onSuccess();
                              }
                              // In remove mode the row is dropped and true is returned without
                              // calling the base onSuccess.
                              if (removeOnFavOff) {
                                 MenuListAdapter.this.remove(pos);
                                 return true;
                              } else {
                                 item.addFavNum(-1);
                                 item._isNotify = true;
                                 notifyItemRangeChanged(pos + getHeaderLayoutCount(), 1, item);
                              }
                              return super.onSuccess();
                           }
                        }
                     );
                  } else {
                     // This path calls getItem(position) again in the callback, so it updates
                     // whichever row sits at the clicked position when the reply arrives.
                     RecipeFavoriteHelper.addCollectFav(
                        activity,
                        getItem(position).id,
                        new ActionCallback() {
                           @Override
                           public boolean onSuccess()
                           {
                              getItem(position).addFavNum(1);
                              getItem(position)._isNotify = true;
                              notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                              return super.onSuccess();
                           }
                        }
                     );
                  }
               }

            }
         }
      );
   }

   /**
    * The change takes effect on the next full bind, since no refresh is triggered here.
    */
   public void setFavHidden(boolean hidden) {
      this.favHidden = hidden;
   }

   public void enableFavRemoveMode() {
      removeOnFavOff = true;
   }

   /**
    * Only request code 49 with RESULT_OK and non-null data is handled. The menu id is read from
    * "id" and a favourite delta from "count", which defaults to 0.
    */
   public void handleActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == Activity.RESULT_OK
         && data != null
         && requestCode == 49) {
         String id = data.getStringExtra("id");
         int delta = data.getIntExtra("count", 0);
         if (clickedPos >= 0
            && !StringUtils.isEmpty(id)
            && getItem(clickedPos) != null
            && id.equals(getItem(clickedPos).id)) {
            // A negative delta in remove mode drops the row; otherwise the delta is added, so a
            // count of -1 in normal mode lowers the shown favourites by one.
            if (removeOnFavOff && delta < 0) {
               remove(clickedPos);
            } else {
               getItem(clickedPos).addFavNum(delta);
               getItem(clickedPos)._isNotify = true;
               notifyItemRangeChanged(clickedPos + getHeaderLayoutCount(), 1, getItem(clickedPos));
            }
         }
         // The reset happens even when the id does not match, so a later result cannot land on
         // this row.
         clickedPos = -1;
      }
   }

   @Override
   protected void convert(BaseViewHolder helper, MenuListModle item) {
      // A partial refresh only rebinds the favourite counter
      if (item._isNotify) {
         item._isNotify = false;
      } else {
         helper.setText(R.id.item_menulist_title, item.subject);
         helper.setText(R.id.item_menulist_message, item.message);
         ImageView imageView = helper.getView(R.id.item_menulist_img);
         imageView.getLayoutParams().height = itemSize;
         imageView.getLayoutParams().width = itemSize;
         imageView.requestLayout();
         ImageLoader.display(activity, item.pic, imageView, itemSize, itemSize);
         // With the favourite hidden, a full bind returns before the counter and click
         // registration. A partial bind skips this check and still binds the counter.
         if (favHidden) {
            helper.setGone(R.id.item_menulist_fav, false);
            return;
         }
      }

      MscListIconView favView = helper.getView(R.id.item_menulist_fav);
      favView.setText(item.getFavCount());
      // In remove mode every row is treated as favourited, so a tap always takes the removal path.
      favView.setSelected(removeOnFavOff || UserLocalCache.isCollectFav(item.id));
      helper.addOnClickListener(R.id.item_menulist_fav);
   }
}
