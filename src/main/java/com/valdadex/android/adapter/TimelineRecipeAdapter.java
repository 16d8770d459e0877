/*
 * A RecyclerView adapter that owns its own list of timeline items and builds every card in code: a
 * square cover followed by a title of at most two lines. setData replaces the list, while addData
 * appends to it and reports only the new range. Binding loads the cover through Glide and sets a
 * tap that opens the guest recipe detail for the item.
 */
package com.valdadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valdadex.android.activity.GuestRecipeDetailActivity;
import com.valdadex.android.modle.TimeLineModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-column recipe cards of the guest browse page: a square cover of the card width and the
 * recipe's title. A tap opens the recipe in the guest detail page.
 */
public class TimelineRecipeAdapter extends RecyclerView.Adapter<TimelineRecipeAdapter.CardHolder> {

    private final Context context;
    private final int cardWidth;
    /**
     * Holds the items themselves, so later changes to a list passed in do not show until it is
     * passed again.
     */
    private final List<TimeLineModule> data = new ArrayList<>();

    public TimelineRecipeAdapter(Context context, int cardWidth) {
        this.context = context;
        this.cardWidth = cardWidth;
    }

    /**
     * A null list simply empties the adapter.
     */
    public void setData(List<TimeLineModule> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The list must not be null. Only the appended positions are reported, so cards already shown
     * are not bound again.
     */
    public void addData(List<TimeLineModule> list) {
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public TimeLineModule getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not dip.
        card.setPadding(8, 8, 8, 8);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(Color.LTGRAY);
        // The cover is a square of the card width; the title beneath it shares that width.
        card.addView(cover, new LinearLayout.LayoutParams(cardWidth, cardWidth));
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        card.addView(title, new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CardHolder(card, cover, title);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        TimeLineModule item = data.get(position);
        holder.title.setText(item.subject);
        // The pic640 field is used when it is present, and pic is the fallback.
        String pic = !TextUtils.isEmpty(item.pic640) ? item.pic640 : item.pic;
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(context).load(pic).into(holder.cover);
        } else {
            // Clears the cover so a reused card does not show the picture of the row it held
            // before.
            holder.cover.setImageDrawable(null);
        }
        // The listener is set on every bind because holders are reused, and it captures the item
        // shown at this position. The page opens only when the adapter's context is an Activity.
        holder.itemView.setOnClickListener(v -> {
            if (context instanceof Activity) GuestRecipeDetailActivity.start((Activity) context, item.subid);
        });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        CardHolder(LinearLayout card, ImageView cover, TextView title) {
            super(card);
            this.cover = cover;
            this.title = title;
        }
    }
}
