/*
 * Each page is a GridLayout built when the pager asks for it and removed when the pager drops it.
 * The grid itself serves as the page's key object, and each cell's click passes its expression
 * number to CommentEditView.insertExpression.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * The expression pages: PAGE_SIZE_A x PAGE_SIZE_B expressions a page, EXPRESSION_COUNT in all; a
 * tap puts the expression's marker at the cursor.
 */
class ExpressionAdapter extends PagerAdapter {

	private final CommentEditView view;

	ExpressionAdapter(CommentEditView view) {
		this.view = view;
	}

	int perPage() {
		return CommentEditView.PAGE_SIZE_A * CommentEditView.PAGE_SIZE_B;
	}

	@Override
	public int getCount() {
		// Ceiling division: if a page held 7 x 3 = 21 cells and there were 50 expressions, this
		// would give (50 + 20) / 21 = 3 pages, the last with 8 cells.
		return (CommentEditView.EXPRESSION_COUNT + perPage() - 1) / perPage();
	}

	@Override
	public boolean isViewFromObject(View page, Object object) {
		// instantiateItem returns the grid itself, so comparing identity is enough.
		return page == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridLayout grid = new GridLayout(container.getContext());
		grid.setColumnCount(CommentEditView.PAGE_SIZE_A);
		int first = position * perPage();
		// The last page stops at EXPRESSION_COUNT, so it may hold fewer cells than the others.
		for (int i = first; i < Math.min(first + perPage(), CommentEditView.EXPRESSION_COUNT); i++) {
			// Expressions are numbered from 1, one more than the zero-based position; for example,
			// cell 0 of page 1 is expression 22 when a page holds 21.
			final int index = i + 1;
			TextView cell = new TextView(container.getContext());
			cell.setText(String.valueOf(index));
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(20, 20, 20, 20);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentEditView.insertExpression(view, index);
				}
			});
			grid.addView(cell);
		}
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
