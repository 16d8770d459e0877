/*
 * Builds an empty-state view from a layout with a title and a message, and installs it on a
 * BaseQuickAdapter so the list shows that view when it has no items.
 */
package com.valdadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallafen.tianxiameishi.android.R;

public class EmptyViewHelper {
    public static void setupEmptyView(Context context, BaseQuickAdapter adapter, String title, String message) {
        // With a null context or adapter nothing happens; a null title or message is shown as
        // empty text.
        if((context != null) && (adapter != null)) {
            String titleText = title;
            String messageText = message;
            if(titleText == null) {
                titleText = "";
            }

            if(messageText == null) {
                messageText = "";
            }

            View emptyView = LayoutInflater.from(context).inflate(R.layout.lay_recyclerview_emptyview, null);
            ((TextView)emptyView.findViewById(R.id.lay_recyclerview_emptyview_title)).setText(titleText);
            ((TextView)emptyView.findViewById(R.id.lay_recyclerview_emptyview_message)).setText(messageText);
            adapter.setEmptyView(emptyView);
            // Keeps any header views shown together with the empty view instead of hiding them.
            adapter.setHeaderAndEmpty(true);
        }
    }
}
