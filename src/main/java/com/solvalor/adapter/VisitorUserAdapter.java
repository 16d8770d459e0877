/*
 * Shows FansAdapter's user rows with one caller-set text in each row's action view, the same text
 * on every row.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;

import java.util.ArrayList;

/** The visitors of a user: FansAdapter's rows, each with the action text (e.g. "来访") beside the name. */
public class VisitorUserAdapter extends FansAdapter {

	private String actionText;

	public VisitorUserAdapter(Context context, ArrayList<UserInfoData> list, ListView listView) {
		super(context, list, listView);
	}

	public void setActionText(String text) {
		actionText = text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView action = (TextView) view.findViewById(R.id.item_visitor_addattention);
		if (action != null) {
			// A null text hides the action view, while an empty string still shows it, blank. The
			// text is read on each bind, so rows already shown keep the old text until they bind
			// again.
			action.setVisibility(actionText == null ? View.GONE : View.VISIBLE);
			action.setText(actionText);
		}
		return view;
	}
}
