/*
 * Shows the recipes inside one collection, identified by collectId, and sends each row's actions
 * to the server. Tapping a row opens the recipe details and remembers that row in pendingPos, so
 * updateCounts can later apply favourite and like deltas to it. The favourite icon either collects
 * the recipe into a menu or, in favMode, opens a menu to write a note, pin or unpin, or remove the
 * recipe. Changes that touch only the note or counters set the model's _isNotify flag and notify
 * one row, and convert then skips rebinding the image and text.
 */
package com.valdadex.android.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OptionPopupWindow;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.TextSizeUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscListIconView;

import java.util.HashMap;

public class MenuDetailRecipeAdapter extends BaseQuickAdapter<RecipeListModle, BaseViewHolder> {
   /**
    * Row index of the recipe whose details were opened, or -1 when no count update is expected. It
    * is set on item click, cleared by a non-favMode favourite tap, and always reset by
    * updateCounts.
    */
   int pendingPos = -1;
   MscBaseActivity activity;
   String collectId;
   private boolean favMode;
   private int imgSize;
   private OptionPopupWindow actionMenu;
   private View editView;
   private PopupWindow editPopup;
   private EditText editInput;
   private OnTopChangeListener topChangeListener;

   public MenuDetailRecipeAdapter(MscBaseActivity baseActivity, String collectId) {
      super(R.layout.item_menudetail_recipe);
      this.activity = baseActivity;
      this.collectId = collectId;
      // Image request size of 100dp in pixels, used for both the width and height of the cover.
      imgSize = MscTools.dpToPx(activity, 100.0F);
      bindListeners();
   }

   public void setFavMode(boolean favMode) {
      this.favMode = favMode;
      // A full refresh makes every row swap its favourite icon between the red menu icon and the
      // normal selector.
      notifyDataSetChanged();
   }

   @Override
   protected void convert(BaseViewHolder helper, RecipeListModle modle) {
      // A partial refresh only rebinds the note and counters
      if (modle._isNotify) {
         // The flag is cleared here, so the next ordinary bind of this model rebinds everything
         // again.
         modle._isNotify = false;
      } else {
         TapOnlyTouchUtil.setTapOnlyTouchListener(helper.itemView);
         ImageLoader.display(activity, modle.fcover, helper.getView(R.id.item_menudetail_recipe_img), imgSize,
            imgSize);
         helper.setText(R.id.item_menudetail_recipe_title, modle.getTitle());
         TextSizeUtil.setHeadingSize(helper.getView(R.id.item_menudetail_recipe_title));
         helper.setText(R.id.item_menudetail_recipe_msg, modle.getMainingredient());
         TextSizeUtil.setTitleStyle(helper.getView(R.id.item_menudetail_recipe_msg));
         helper.getView(R.id.item_menudetail_recipe_videoicon).setVisibility(modle.hasVideo() ? View.VISIBLE :
            View.GONE);
      }
      // The recommendation text and its quote-mark icon are shown or hidden together, depending on
      // whether the note is empty.
      if (StringUtils.isEmpty(modle.unote)) {
         helper.getView(R.id.item_menudetail_recipe_recommentmsg).setVisibility(View.GONE);
         helper.getView(R.id.item_menudetail_recipe_recommentmsg_yinhao).setVisibility(View.GONE);
      } else {
         helper.getView(R.id.item_menudetail_recipe_recommentmsg).setVisibility(View.VISIBLE);
         helper.getView(R.id.item_menudetail_recipe_recommentmsg_yinhao).setVisibility(View.VISIBLE);
         helper.setText(R.id.item_menudetail_recipe_recommentmsg, modle.unote);
      }

      ((MscListIconView) helper.getView(R.id.item_menudetail_recipe_fav)).setImageViewResource(
         favMode ? R.drawable.fav_icon_red_menu : R.drawable.selector_list_icon_fav);
      MscListIconView favView = helper.getView(R.id.item_menudetail_recipe_fav);
      MscListIconView zanView = helper.getView(R.id.item_menudetail_recipe_zan);
      favView.setText(modle.getFavCount());
      zanView.setText(modle.getZanCount());

      // The selected state comes from the local cache of favourites and likes, not from the counts
      // on the model.
      favView.setSelected(UserLocalCache.isRecipeFavored(modle.id));
      zanView.setSelected(UserLocalCache.isRecipeLiked(modle.id));

      // Registers both icons so that their taps reach the child click listener set in
      // bindListeners.
      helper.addOnClickListener(R.id.item_menudetail_recipe_fav);
      helper.addOnClickListener(R.id.item_menudetail_recipe_zan);
   }

   private void inflateNoteEditor(final int position) {
      // A fresh editor view is inflated on every open, so the submit button is bound to the row
      // that opened it.
      editView = activity.getLayoutInflater().inflate(R.layout.lay_popup_menu_edit_recommentmsg, null);
      editView.findViewById(R.id.lay_popup_menu_edit_recommentmsg_submit).setOnClickListener(v -> submitNote(position));
      EditText et = editView.findViewById(R.id.lay_popup_menu_edit_recommentmsg_input);
      this.editInput = et;
      // The note length is limited to 500 through MscTools, using the message passed for that
      // limit.
      MscTools.limitInputLength(activity, et, 500, "最多输入500个字");
   }

   private void confirmRemove(int position) {
      // Only the confirm button gets a listener; RemoveConfirmListener keeps this adapter and the
      // row position for the removal.
      DialogUtil.showDialog(activity, "", "确定移除菜谱吗？", "确定", "取消", new RemoveConfirmListener(this, position), null, null);
   }


   private void bindListeners() {
      setOnItemClickListener((adapter, view, position) -> {
         // The row is remembered so that a later updateCounts call can match the returned recipe
         // id against it.
         pendingPos = position;
         RecipeDetailsActivity.start(activity, getItem(position).id);
      });
      setOnItemChildClickListener((adapter, view, position) -> {
         switch (view.getId()) {
            case R.id.item_menudetail_recipe_fav:
               if (favMode) {
                  // Out-of-range positions are ignored, because showItemMenu reads
                  // getItem(position) straight away.
                  if (position < 0 || position >= getData().size()) break;
                  showItemMenu(position);
               } else {
                  // Clearing pendingPos means no count update from an earlier detail visit is
                  // applied after this tap.
                  pendingPos = -1;
                  // The recipe id and its cached favourite state are passed to the helper, and
                  // MenuDetailFavAction receives this adapter and the row.
                  RecipeFavoriteHelper.collectRecipeToMenu(
                     activity,
                     getItem(position).id,
                     UserLocalCache.isRecipeFavored(getItem(position).id),
                     null,
                     new MenuDetailFavAction(this, position)
                  );
               }
               break;
            case R.id.item_menudetail_recipe_zan:
               // A recipe that is already liked is not liked again, so the tap does nothing.
               if (UserLocalCache.isRecipeLiked(getItem(position).id)) break;
               RecipeFavoriteHelper.likeRecipe(
                  activity,
                  getItem(position).id,
                  new MenuDetailZanAction(this, position)
               );
               break;
         }
      });
   }

   private void showNoteEditor(final int position) {
      inflateNoteEditor(position);
      // An existing note is prefilled with the cursor placed at its end; otherwise the field
      // starts empty.
      if (!StringUtils.isEmpty(getItem(position).unote)) {
         editInput.setText(getItem(position).unote);
         editInput.setSelection(editInput.length());
      } else {
         editInput.setText("");
      }
      // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. The popup is focusable so the
      // EditText can receive keyboard input.
      editPopup = new PopupWindow(editView, -1, -2, true);
      // A transparent background combined with outside touch lets a tap outside the popup dismiss
      // it.
      editPopup.setBackgroundDrawable(new ColorDrawable(0));
      editPopup.setOutsideTouchable(true);
      editPopup.setAnimationStyle(R.style.pop_translate_from_bottom);
      // The window is dimmed to 0.7 while the editor is open. Full opacity is restored on any
      // dismissal, including the one done by submitNote.
      editPopup.setOnDismissListener(() -> MscTools.setWindowAlpha(activity.getWindow(), 1.0F));
      editPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
      MscTools.setWindowAlpha(activity.getWindow(), 0.7F);
      // The call is posted so the keyboard is requested only after the input view is attached to
      // the shown popup.
      editInput.post(() -> MscTools.showKeyboard(editInput, activity));
   }

   private void showItemMenu(final int position) {
      // Weight "5" marks a pinned recipe
      String topLabel = getItem(position).getWeight().equals("5") ? "取消置顶" : "置顶";
      actionMenu = new OptionPopupWindow(activity, new String[]{
         "写推荐语",
         topLabel,
         "移除",
         "取消"
      }, new int[]{0xFF111111, 0xFF111111, 0xFFFF6767}, which -> {
         // Index 3, the cancel entry, matches no case and does nothing.
         switch (which) {
            case 0:
               showNoteEditor(position);
               return;
            case 1:
               toggleTop(position);
               return;
            case 2:
               confirmRemove(position);
               return;
         }
      });
      actionMenu.showPopup();
   }


   private void submitNote(final int position) {
      // Missing or empty input becomes an empty string; otherwise the text is trimmed, so a note
      // of only spaces also becomes empty.
      String inputText = "";
      if (editInput != null
         && editInput.getText() != null
         && editInput.getText().length() > 0) {
         inputText = editInput.getText().toString().trim();
      }
      // The popup is dismissed before the comparison, so an unchanged note closes the editor
      // without sending a request.
      editPopup.dismiss();
      if (getItem(position).getUnote().equals(inputText)) return;

      HashMap<String, Object> params = new HashMap<>();
      params.put("collectid", collectId);
      params.put("recipeid", getData().get(position).id);
      params.put("unote", inputText);

      // The text is copied into a final local so the callback stores exactly the text that was
      // sent.
      final String finalNote = inputText;
      MscHttp.postMap
         (
            activity,
            "collect_editCollectRecipeUnote",
            params,
            new ResponseCallback()
            {
               @Override
               public void onFailure(String errorMessage, int errorCode)
               {
                  ToastUtil.showToast(activity, errorMessage);
               }

               @Override
               public void onSuccess(String results)
               {
                  // The model changes only after the server accepts the note; on failure the row
                  // keeps its old note and only a toast is shown.
                  getItem(position).unote = finalNote;
                  getItem(position)._isNotify = true;
                  // Header rows shift adapter positions, so with one header, data row 2 is
                  // notified at adapter position 3. The _isNotify flag set above makes convert
                  // skip the image and text.
                  notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
               }
            }
         );
   }

   private void toggleTop(final int position) {
      HashMap<String, Object> params = new HashMap<>();
      params.put("recipeid", getItem(position).id);
      params.put("collectid", collectId);
      // The cancel parameter is added only when the recipe is currently pinned; without it the
      // request pins the recipe.
      if (getItem(position).getWeight().equals("5")) params.put("cancel", 1);

      MscHttp.postMap
         (
            activity,
            "collect_editTopCollectRecipe",
            params,
            new ResponseCallback()
            {
               @Override
               public void onFailure(String errorMessage, int errorCode)
               {
                  ToastUtil.showToast(activity, errorMessage);
               }

               @Override
               public void onSuccess(String results)
               {
                  // The weight is read again on success, so the branch follows the model's state
                  // when the reply arrives.
                  if (getItem(position).getWeight().equals("5")) {
                     // Unpinning clears the weight without moving the row, and then notifies the
                     // optional top-change listener.
                     getItem(position).weight = "";
                     if (topChangeListener != null) topChangeListener.onTopChanged();
                     ToastUtil.showToast(activity, "已取消置顶");
                  } else {
                     ToastUtil.showToast(activity, "已置顶");
                     getItem(position).weight = "5";
                     // A row already at index 0 stays where it is. Otherwise it is removed and
                     // reinserted at the top: pinning index 4 moves it to 0, and the rows at 0 to
                     // 3 become 1 to 4.
                     if (position == 0) return;
                     RecipeListModle modle = getItem(position);
                     remove(position);
                     addData(0, modle);
                  }
               }
            }
         );
   }

   public void setTopChangeListener(OnTopChangeListener topChangeListener) {
      this.topChangeListener = topChangeListener;
   }

   /**
    * Adds the favourite and like deltas only when pendingPos still points at a row with this
    * recipe id. For example, fav 1 and zan 0 raise only the favourite count.
    */
   public void updateCounts(String recipeId, int fav, int zan) {
      if (pendingPos >= 0
         && !StringUtils.isEmpty(recipeId)
         && getItem(pendingPos) != null
         && recipeId.equals(getItem(pendingPos).id)) {
         getItem(pendingPos).addFavNum(fav);
         getItem(pendingPos).addZanNum(zan);
         getItem(pendingPos)._isNotify = true;
         notifyItemRangeChanged(pendingPos + getHeaderLayoutCount(), 1, getItem(pendingPos));
      }
      // The reset happens whether or not the ids matched, so each opened detail yields at most one
      // update.
      pendingPos = -1;
   }

   public interface OnTopChangeListener {
      void onTopChanged();
   }

   /**
    * Holds the adapter and position so the confirm action can unfavour that recipe from this
    * collection.
    */
   static class RemoveConfirmListener implements DialogUtil.DialogClickListener {
      final MenuDetailRecipeAdapter adapter;
      final int position;

      RemoveConfirmListener(MenuDetailRecipeAdapter adapter, int pos) {
         this.adapter = adapter;
         this.position = pos;
      }

      @Override
      public void onClick() {
         RecipeFavoriteHelper.unfavRecipe(
            adapter.activity,
            adapter.getItem(position).id,
            adapter.collectId,
            new RemoveCallback(this)
         );
      }
   }

   /**
    * On success it removes the row at the position captured when the dialog was built, then
    * returns the base class result.
    */
   static class RemoveCallback extends ActionCallback {
      final RemoveConfirmListener listener;

      RemoveCallback(RemoveConfirmListener l) {
         listener = l;
      }

      @Override
      public boolean onSuccess() {
         RemoveConfirmListener l = listener;
         l.adapter.remove(l.position);
         return super.onSuccess();
      }
   }
}
