package com.solvalor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvalor.sdk.utils.UiUtils;

/**
 * A list whose section rows (the view types its adapter pins) stay at the top while their rows
 * scroll under them; the next section pushes the pinned one up. A shadow under the pinned row can
 * be hidden.
 */
public class PinnedSectionListView extends ListView {

	/** An adapter that tells which view types are section rows. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private boolean shadowVisible = true;
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x55000000, 0x00000000 });
	private final int shadowHeight;
	private View pinnedView;
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowHeight = UiUtils.dip2px(context, 4);
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) return;
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) section--;
		// A section row that is still fully in place needs no copy on top.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) return;
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = adapter.getView(section, pinnedPosition == -1 ? null : pinnedView, this);
			pinnedPosition = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		}
		int top = 0;
		// The next section's row pushes the pinned one up as it arrives.
		for (int i = 1; i < getChildCount(); i++) {
			if (first + i < adapter.getCount() && isPinned(adapter, first + i)) {
				top = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		pinnedView.draw(canvas);
		if (shadowVisible) {
			shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
			shadow.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		pinnedPosition = -2;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}
}
