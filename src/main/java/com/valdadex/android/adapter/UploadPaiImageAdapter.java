/*
 * Keeps an ordered list of image paths for a DragSortGridView, which the constructor looks up in
 * the activity and attaches itself to. Dragging reorders the list through onItemMoved. Each image
 * cell has a delete button and opens a preview dialog when tapped. Below nine images, a trailing
 * add cell forwards its clicks to the activity. Every notifyDataSetChanged also hides the grid
 * when the list is empty, so an empty list shows neither images nor the add cell.
 */
package com.valdadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.view.DragSortAdapter;
import com.valdadex.android.view.DragSortGridView;

import java.util.ArrayList;
import java.util.List;

public class UploadPaiImageAdapter extends DragSortAdapter {
    private MscBaseActivity activity;
    private ArrayList<String> imageList;
    private DragSortGridView gridView;

    public UploadPaiImageAdapter(MscBaseActivity activity) {
        this.activity = activity;
        imageList = new ArrayList<>();
        gridView = (DragSortGridView) activity.findViewById(R.id.activity_pai_upload_img_gridview);
        gridView.setDragModel(1);
        gridView.setAdapter(this);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Removing and then inserting shifts the neighbours: moving 0 to 2 in [a, b, c] first
        // gives [b, c] and then [b, c, a].
        String path = imageList.remove(from);
        imageList.add(to, path);
        notifyDataSetChanged();
    }

    public void setData(List<String> list) {
        // A null list clears the images. Otherwise the paths are copied into the adapter's own
        // list, so later changes to the argument list do not show in the grid.
        List<String> data = list == null ? new ArrayList<>() : list;
        imageList.clear();
        imageList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    @Override
    public int getCount() {
        // With 4 images this reports 5 rows, and position 4 is the add cell. With 9 images it
        // reports 9 rows and sets the grid's fixed footer count to 0.
        ArrayList<String> list = imageList;
        if (list != null && !list.isEmpty()) {
            // below 9 images a trailing "add" cell is shown that cannot be dragged
            if (imageList.size() < 9) {
                gridView.setFootNoPositionChangeItemCount(1);
                return imageList.size() + 1;
            }
            gridView.setFootNoPositionChangeItemCount(0);
            return imageList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_uploadpai_img, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position < imageList.size()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
            ImageLoader.load(activity, imageList.get(position), holder.image, holder.itemSize, holder.itemSize);
            holder.image.setOnClickListener(clicked -> PhotoViewDialog.Factory.newInstance(imageList, position, clicked)
                    .show(activity.getSupportFragmentManager(), null));
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            Glide.with(activity).load(Integer.valueOf(R.drawable.upload_pai_image_defult_icon)).into(holder.image);
            // The activity itself is the click listener for the add cell.
            holder.addLayout.setOnClickListener(activity);
        }
        // This is set on every cell, including the add cell, where the button is hidden. The size
        // check guards against stale positions, and the notify rebinds the rows so later clicks
        // use the current indexes.
        holder.deleteButton.setOnClickListener(clicked -> {
            ArrayList<String> list = imageList;
            if (list != null && list.size() > position) {
                imageList.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        gridView.setVisibility(imageList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private class ViewHolder {
        View addLayout;
        ImageView image;
        ImageView deleteButton;
        RelativeLayout imageLayout;
        int itemSize;

        public ViewHolder(View view) {
            addLayout = view.findViewById(R.id.item_uploadpai_img_defult_lay);
            image = (ImageView) view.findViewById(R.id.item_uploadpai_img);
            deleteButton = (ImageView) view.findViewById(R.id.item_uploadpai_img_delete);
            imageLayout = (RelativeLayout) view.findViewById(R.id.item_uploadpai_img_lay);
            // three square cells per row
            itemSize = (activity.screenWidth - MscTools.dip2px(activity, 52.0F)) / 3;
            // For example, a 1080px screen where 52dp maps to 156px gives (1080 - 156) / 3 =
            // 308px. That value is used for both sides of the cell and as the image load size.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageLayout.getLayoutParams();
            layoutParams.height = layoutParams.width = itemSize;
            imageLayout.setLayoutParams(layoutParams);
        }
    }
}
