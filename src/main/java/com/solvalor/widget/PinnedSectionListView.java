package com.solvalor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A list whose section rows (per its adapter) are marked; the shadow under them may be hidden. */
public class PinnedSectionListView extends ListView {

	/** An adapter that tells which view types are section rows. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private boolean shadowVisible = true;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	public boolean isShadowVisible() {
		return shadowVisible;
	}
}
