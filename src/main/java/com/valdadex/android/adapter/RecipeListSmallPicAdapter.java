/*
 * Binds recipe rows with a square thumbnail, title, main ingredients and favorite and like
 * counters, and opens recipe details when a row is tapped. The adapter is built for either an
 * activity or a fragment, and a null activity selects the fragment path for image loading and
 * favorite calls. Taps on the favorite or like icons go to RecipeFavoriteHelper. Its callback
 * stores the tapped position in selectedPosition and calls updateItemCounts, which changes the
 * counts or removes the row and then asks for a partial rebind. convert sees the _isNotify flag on
 * that rebind and refreshes only the counters.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.TextSizeUtil;
import com.valdadex.android.view.MscListIconView;

public class RecipeListSmallPicAdapter extends BaseQuickAdapter<RecipeListModle, BaseViewHolder> {

  /**
   * Side of the square thumbnail in pixels: screen width minus 32dp, divided by three. For
   * example, a 1080px screen at density 3 gives (1080 - 96) / 3 = 328.
   */
  private int imageSize;
  private boolean hideIcons = false;
  /**
   * When set, a row is removed once it is unfavorited, and every favorite icon is drawn as
   * selected.
   */
  boolean removable = false;
  private boolean showViewNum = false;

  private MscBaseFragment fragment;
  private MscBaseActivity activity;

  /**
   * Data position without the header offset that updateItemCounts acts on; -1 means no update is
   * pending.
   */
  int selectedPosition = -1;

  public RecipeListSmallPicAdapter(MscBaseActivity context) {
    super(R.layout.item_recipelist_smallpic);
    activity = context;
    imageSize = (context.screenWidth - MscTools.dpToPx(context, 32.0F))/3;
    setupListeners(activity);
  }

  public RecipeListSmallPicAdapter(MscBaseFragment fragment) {
    super(R.layout.item_recipelist_smallpic);
    this.fragment = fragment;
    this.activity = null;
    imageSize = (fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 32.0F))/3;
    setupListeners(this.fragment.getActivity());
  }

  private void setupListeners(Activity activity) {
    // Storing the position here lets a later call to the public updateItemCounts apply to the
    // recipe that was opened.
    this.setOnItemClickListener((adapter, view, position) -> {
      selectedPosition = position;
      RecipeDetailsActivity.start(activity, this.getItem(position).id);
    });
    this.setOnItemChildClickListener((adapter, view, position) -> {
      switch (view.getId()){
        case R.id.item_recipelist_smallpic_fav:

          // Cleared before the helper call, so a position left by an earlier row tap cannot be
          // used. The callback sets it back to this row only when it fires.
          selectedPosition = -1;
          if (this.activity == null) {
            // The callback turns isDellike into a favorite change of -1 or +1 and leaves the like
            // change at 0.
            RecipeFavoriteHelper.collectRecipeToMenuFromFragment(this.fragment, this.getItem(position).id, UserLocalCache.isRecipeFavored(this.getItem(position).id), null, new ActionCallback() {
              @Override
              public void LikeHandle(final String recipeId, final boolean isDellike) {
                selectedPosition = position;
                updateItemCounts(recipeId, isDellike ? -1 : 1, 0);
              }
            });
          } else {
            RecipeFavoriteHelper.collectRecipeToMenu(this.activity, this.getItem(position).id, UserLocalCache.isRecipeFavored(this.getItem(position).id), null, new ActionCallback() {
              @Override
              public void LikeHandle(final String recipeId, final boolean isDellike) {
                selectedPosition = position;
                updateItemCounts(recipeId, isDellike ? -1 : 1, 0);
              }
            });
          }
          break;
        case R.id.item_recipelist_smallpic_zan:

          // A recipe that is already liked ignores the tap, so this list cannot count a like
          // twice.
          if (UserLocalCache.isRecipeLiked(this.getItem(position).id)) return;

          if (this.activity == null) {
            RecipeFavoriteHelper.likeRecipe(this.fragment.getActivity(), this.getItem(position).id, new ActionCallback() {
              @Override
              public void LikeHandle(final String recipeId, final boolean isDellike) {
                selectedPosition = position;
                // Only the like count changes here; the favorite change is 0.
                updateItemCounts(recipeId, 0, isDellike ? -1 : 1);
              }
            });
          } else {
            RecipeFavoriteHelper.likeRecipe(this.activity, this.getItem(position).id, new ActionCallback() {
              @Override
              public void LikeHandle(final String recipeId, final boolean isDellike) {
                selectedPosition = position;
                updateItemCounts(recipeId, 0, isDellike ? -1 : 1);
              }
            });
          }
          break;
      }
    });
  }

  public void updateItemCounts(String recipeId, int fav, int zan) {
    // Runs only when a position is pending and that row's recipe id matches the callback's id, so
    // a reordered list is not updated at the wrong row. The position is cleared at the end in
    // every case.
    if (selectedPosition >= 0) {
      if (!StringUtils.isEmpty(recipeId) && recipeId.equals(this.getItem(selectedPosition).id)) {
        // In a removable list, an unfavorite whose recipe the local cache no longer marks as
        // favored removes the row instead of changing its counts.
        if (this.removable && fav < 0 && ! UserLocalCache.isRecipeFavored(this.getItem(selectedPosition).id)) {
          remove(selectedPosition);
        } else {
          this.getItem(selectedPosition).addFavNum(fav);
          this.getItem(selectedPosition).addZanNum(zan);
          // Makes convert take the counter-only branch on the coming rebind.
          this.getItem(selectedPosition)._isNotify = true;
          // Adapter positions include header rows. With one header, data position 2 becomes
          // adapter position 3. Passing the item as payload asks for a partial rebind.
          notifyItemRangeChanged(selectedPosition + getHeaderLayoutCount(), 1, this.getItem(selectedPosition));
        }
      }
    }
    selectedPosition = -1;
  }

  public void setRemovable() {
    this.removable = true;
  }

  public void setShowViewNum(boolean showViewNum) {
    this.showViewNum = showViewNum;
  }

  @Override
  protected void convert(BaseViewHolder holder, RecipeListModle item) {

    // Counter-only rebind: clears the flag, then refreshes text, selection and child click
    // listeners without reloading the image.
    if (item._isNotify) {

      item._isNotify = false;
      MscListIconView faview = holder.getView(R.id.item_recipelist_smallpic_fav);
      MscListIconView zanview = holder.getView(R.id.item_recipelist_smallpic_zan);
      faview.setText(item.getFavCount());
      zanview.setText(item.getZanCount());
      faview.setSelected(this.removable || UserLocalCache.isRecipeFavored(item.id));
      zanview.setSelected(UserLocalCache.isRecipeLiked(item.id));
      holder.addOnClickListener(R.id.item_recipelist_smallpic_fav);
      holder.addOnClickListener(R.id.item_recipelist_smallpic_zan);
      return;
    }

    TapOnlyTouchUtil.setTapOnlyTouchListener(holder.itemView);

    // title
    holder.setText(R.id.item_recipelist_smallpic_title, item.getTitle());
    TextSizeUtil.setHeadingSize(holder.getView(R.id.item_recipelist_smallpic_title));

    // main ingredients
    holder.setText(R.id.item_recipelist_smallpic_msg, item.getMainingredient());
    TextSizeUtil.setTitleStyle(holder.getView(R.id.item_recipelist_smallpic_msg));

    ImageView imgView = (ImageView) holder.getView(R.id.item_recipelist_smallpic_img);
    // Applies the square size computed at construction, and the loader below gets the same size.
    imgView.getLayoutParams().height = this.imageSize;
    imgView.getLayoutParams().width = this.imageSize;
    imgView.requestLayout();

    if (this.activity == null) {
      ImageLoader.displayInFragmentWithSize(this.fragment, item.fcover, imgView, this.imageSize, this.imageSize);
    } else {
      ImageLoader.displayInActivity(this.activity, item.fcover, imgView, this.imageSize, this.imageSize);
    }

    // In BaseViewHolder, true for setGone means visible, so the video badge shows only for recipes
    // that have video.
    holder.setGone(R.id.item_recipelist_smallpic_videoicon, item.hasVideo());

    if (hideIcons) {
      // false hides both icons.
      holder.setGone(R.id.item_recipelist_smallpic_fav, false);
      holder.setGone(R.id.item_recipelist_smallpic_zan, false);
    } else {

      if (showViewNum) {
        // The count shows only when it parses to a positive number, and text that is not a number
        // counts as 0. When showViewNum is off, the view keeps its layout visibility.
        holder.setGone(R.id.item_recipelist_smallpic_viewnumber, StringUtils.toInt(item.viewnum, 0) > 0);
        if (StringUtils.toInt(item.viewnum, 0) > 0) {
          holder.setText(R.id.item_recipelist_smallpic_viewnumber, StringUtils.formatCount(item.viewnum) + " 阅读");
        }
      }

      MscListIconView faview = holder.getView(R.id.item_recipelist_smallpic_fav);
      MscListIconView zanview = holder.getView(R.id.item_recipelist_smallpic_zan);
      faview.setText(item.getFavCount());
      zanview.setText(item.getZanCount());
      // A removable list shows every row as favorited.
      faview.setSelected(this.removable || UserLocalCache.isRecipeFavored(item.id));
      zanview.setSelected(UserLocalCache.isRecipeLiked(item.id));
      holder.addOnClickListener(R.id.item_recipelist_smallpic_fav);
      holder.addOnClickListener(R.id.item_recipelist_smallpic_zan);

    }
  }

  /**
   * Takes effect on the next bind, because this setter does not notify the adapter.
   */
  public void setHideIcons(boolean hideIcons) {
    this.hideIcons = hideIcons;
  }
}
