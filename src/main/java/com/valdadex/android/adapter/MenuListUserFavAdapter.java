/*
 * Binds favourite-collection rows, each with a title, a recipe-count label, a favourite toggle
 * with its count and up to three square thumbnails, for a host that is either an activity or a
 * fragment. A row tap opens the details screen and records the tapped position in
 * selectedPosition. The host must then forward its result to onActivityResult, which uses that
 * position to apply the favourite change made there. The toggle calls RecipeFavoriteHelper; on
 * success it adjusts the item's count, sets its _isNotify flag and requests a payload refresh, so
 * convert redraws only the toggle instead of the whole row.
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
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.MscListIconView;

public class MenuListUserFavAdapter extends BaseQuickAdapter<MenuListModle, BaseViewHolder> {
    /**
     * Exactly one of activity and fragment is set, by whichever constructor ran, and every
     * host-dependent branch tests activity for null to pick the other.
     */
    private MscBaseActivity activity;
    private MscBaseFragment fragment;
    /**
     * Adapter position of the row last opened, or -1 when none is pending; a row tap sets it and
     * onActivityResult clears it.
     */
    private int selectedPosition = -1;
    /**
     * Side of each square thumbnail in pixels, shared by all three image slots.
     */
    private int imageSize;

    public MenuListUserFavAdapter(MscBaseActivity activity) {
        super(R.layout.item_menulist_userfav);
        this.activity = activity;
        // Three thumbnails share the screen width minus 42dp of margins; for example a 1080px
        // screen where 42dp is 126px gives (1080 - 126) / 3 = 318px.
        imageSize = (activity.screenWidth - MscTools.dpToPx(activity, 42.0F)) / 3;
        setupListeners();
    }

    public MenuListUserFavAdapter(MscBaseFragment fragment) {
        super(R.layout.item_menulist_userfav);
        this.fragment = fragment;
        // Same sizing as the activity constructor, converting the dp margin with the fragment's
        // activity.
        imageSize = (fragment.screenWidth - MscTools.dpToPx(fragment.getActivity(), 42.0F)) / 3;
        setupListeners();
    }

    private void setupListeners() {
        setOnItemClickListener((adapter, view, position) -> {
            // Recorded before launching so onActivityResult can tell which row the returned count
            // belongs to.
            selectedPosition = position;
            if (activity == null) {
                MenuDetailsActivity.start(fragment, getItem(position).id);
            } else {
                MenuDetailsActivity.start(activity, getItem(position).id);
            }
        });
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_menulist_userfav_fav:
                        // The selected state comes from the local favourite cache in convert, so a
                        // selected icon means the collection is already a favourite and this tap
                        // removes it.
                        if (view.isSelected()) {
                            RecipeFavoriteHelper.removeCollectFav(hostActivity(), getItem(position).id, new ActionCallback() {
                                @Override
                                public boolean onSuccess() {
                                    getItem(position).addFavNum(-1);
                                    getItem(position)._isNotify = true;
                                    // Header views shift adapter positions, so the header count is
                                    // added. Passing the item as payload together with _isNotify
                                    // lets convert update just the toggle.
                                    notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                    return super.onSuccess();
                                }
                            });
                        } else {
                            RecipeFavoriteHelper.addCollectFav(hostActivity(), getItem(position).id, new ActionCallback() {
                                @Override
                                public boolean onSuccess() {
                                    // Mirrors the removal branch: the displayed count goes up by
                                    // one once the add succeeds.
                                    getItem(position).addFavNum(1);
                                    getItem(position)._isNotify = true;
                                    notifyItemRangeChanged(position + getHeaderLayoutCount(), 1, getItem(position));
                                    return super.onSuccess();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Activity handed to RecipeFavoriteHelper; in fragment mode it is the fragment's current
     * activity cast to MscBaseActivity.
     */
    private MscBaseActivity hostActivity() {
        return activity != null ? activity : (MscBaseActivity) fragment.getActivity();
    }

    /**
     * Handles request code 49, whose id extra names the collection and whose count extra is added
     * to its favourite count; the host has to forward its own result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 49:
                    String id = data.getStringExtra("id");
                    // A missing count extra defaults to 0, which leaves the count unchanged but
                    // still refreshes the toggle.
                    int addcount = data.getIntExtra("count", 0);
                    // The id must match the item still at selectedPosition, so if the list changed
                    // while the other screen was open the count is not applied to the wrong row.
                    if (selectedPosition >= 0 && !StringUtils.isEmpty(id) && getItem(selectedPosition) != null
                            && id.equals(getItem(selectedPosition).id)) {
                        getItem(selectedPosition).addFavNum(addcount);
                        getItem(selectedPosition)._isNotify = true;
                        notifyItemRangeChanged(selectedPosition + getHeaderLayoutCount(), 1, getItem(selectedPosition));
                    }
                    // Cleared for every request-49 result, matched or not, so a later result
                    // cannot reuse the old position.
                    selectedPosition = -1;
                    break;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuListModle item) {
        // Payload refresh after a favourite change: only the toggle is redrawn, and the flag is
        // cleared so the next ordinary bind redraws the full row.
        if (item._isNotify) {
            item._isNotify = false;
            MscListIconView listIconView = (MscListIconView) helper.getView(R.id.item_menulist_userfav_fav);
            listIconView.setText(item.getFavCount());
            listIconView.setSelected(UserLocalCache.isCollectFav(item.id));
            // Registered on this path as well so the toggle keeps reporting taps to
            // onItemChildClick.
            helper.addOnClickListener(R.id.item_menulist_userfav_fav);
            return;
        }
        helper.setText(R.id.item_menulist_userfav_title, item.subject);
        helper.setText(R.id.item_menulist_userfav_number, "共" + item.innum + "篇菜谱");

        MscListIconView listIconView = (MscListIconView) helper.getView(R.id.item_menulist_userfav_fav);
        listIconView.setText(item.getFavCount());
        listIconView.setSelected(UserLocalCache.isCollectFav(item.id));
        helper.addOnClickListener(R.id.item_menulist_userfav_fav);

        ImageView imageView01 = (ImageView) helper.getView(R.id.item_menulist_userfav_img01);
        ImageView imageView02 = (ImageView) helper.getView(R.id.item_menulist_userfav_img02);
        ImageView imageView03 = (ImageView) helper.getView(R.id.item_menulist_userfav_img03);

        imageView01.setBackgroundResource(R.drawable.image_bg_radius);
        imageView02.setBackgroundResource(R.drawable.image_bg_radius);
        imageView03.setBackgroundResource(R.drawable.image_bg_radius);

        // Each slot is resized to the computed square and its bitmap cleared, so a recycled row
        // shows no thumbnail from another item in the slots this item leaves empty.
        imageView01.getLayoutParams().height = imageSize;
        imageView01.getLayoutParams().width = imageSize;
        imageView01.requestLayout();
        imageView01.setImageBitmap(null);
        imageView02.getLayoutParams().height = imageSize;
        imageView02.getLayoutParams().width = imageSize;
        imageView02.requestLayout();
        imageView02.setImageBitmap(null);
        imageView03.getLayoutParams().height = imageSize;
        imageView03.getLayoutParams().width = imageSize;
        imageView03.requestLayout();
        imageView03.setImageBitmap(null);

        // Slots fill in order: the second image loads only when there are at least two photos, and
        // the third only with three or more. An empty or null list leaves all three blank.
        if (item.photolist != null && !item.photolist.isEmpty()) {
            if (activity == null) {
                ImageLoader.displayInFragmentWithSize(fragment, item.photolist.get(0), imageView01, imageSize, imageSize);
            } else {
                ImageLoader.displayInActivity(activity, item.photolist.get(0), imageView01, imageSize, imageSize);
            }

            if (item.photolist.size() > 1) {
                if (activity == null) {
                    ImageLoader.displayInFragmentWithSize(fragment, item.photolist.get(1), imageView02, imageSize, imageSize);
                } else {
                    ImageLoader.displayInActivity(activity, item.photolist.get(1), imageView02, imageSize, imageSize);
                }

                if (item.photolist.size() > 2) {
                    if (activity == null) {
                        ImageLoader.displayInFragmentWithSize(fragment, item.photolist.get(2), imageView03, imageSize, imageSize);
                    } else {
                        ImageLoader.displayInActivity(activity, item.photolist.get(2), imageView03, imageSize, imageSize);
                    }
                }
            }
        }
    }
}
