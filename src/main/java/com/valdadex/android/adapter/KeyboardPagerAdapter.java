/*
 * Builds a paged grid of image keys once, at construction, and hands those same page views to a
 * ViewPager. keyLayout lists pages of rows of drawable ids. buildPages turns each page into a
 * vertical layout of horizontal rows, with each cell a weighted frame from createKeyView. Taps go
 * to the KeyboardListener: the backspace drawable calls onBackspace, and any other nonzero id
 * calls onKeyPressed with that id.
 */
package com.valdadex.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.util.MscTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊表情统一操作
 */
public class KeyboardPagerAdapter extends PagerAdapter {
	/**
	 * Indexed as page, row, key: two pages of four rows of six. A zero leaves an empty cell, and
	 * each page ends with the backspace key in its last cell.
	 */
	private static int[][][] keyLayout = { { { R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f }, { R.drawable.g, R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.l }, { R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p, R.drawable.q, R.drawable.r },
			{ R.drawable.s, R.drawable.t, R.drawable.u, R.drawable.v, R.drawable.w, R.drawable.btn_backspace_normal } },
			{ { R.drawable.x, R.drawable.y, R.drawable.z, R.drawable.aa, R.drawable.ab, R.drawable.ac }, { R.drawable.ad, R.drawable.ae, R.drawable.af, R.drawable.ag, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, R.drawable.btn_backspace_normal } } };

	private List<LinearLayout> pages;
	private KeyboardPagerAdapter.KeyboardListener listener;
	private Context context;
	private int keySize;
	private int iconSize;

	/**
	 * 构造方法
	 * 
	 * @param listener
	 * @param context
	 */
	public KeyboardPagerAdapter(final KeyboardPagerAdapter.KeyboardListener listener, final Context context) {
		this.listener = listener;
		this.context = context;
		// Key cells are 45 dp square and icons 20 dp. Both must be set before buildPages runs,
		// because createKeyView reads them.
		keySize = MscTools.dpToPx(context, 45.0F);
		iconSize = MscTools.dpToPx(context, 20.0F);
		buildPages();
	}

	private View createKeyView(final int key) {
		final FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(keySize, keySize);
		// Equal weights let the six cells of a row share the row's spare width evenly.
		frameLayoutParams.weight = 1;
		frame.setLayoutParams(frameLayoutParams);
		// A zero id gets an empty frame with no icon and no click listener, which keeps the grid
		// spacing.
		if (key != 0) {
			ImageView icon = new ImageView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
			params.gravity = Gravity.CENTER;
			icon.setLayoutParams(params);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			icon.setImageResource(key);
			frame.addView(icon);
			if (key == R.drawable.btn_backspace_normal) {
				frame.setOnClickListener(v -> listener.onBackspace());
			} else {
				frame.setOnClickListener(v -> listener.onKeyPressed(key));
			}
		}
		return frame;
	}

	private void buildPages() {
		pages = new ArrayList<LinearLayout>();
		LinearLayout pageLayout = null;
		LinearLayout rowLayout = null;
		for (int[][] page : keyLayout) {
			pageLayout = new LinearLayout(context);
			LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pageLayoutParams.bottomMargin = MscTools.dpToPx(context, 10.0F);
			pageLayout.setLayoutParams(pageLayoutParams);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			for (int[] row : page) {
				rowLayout = new LinearLayout(context);
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int key : row) {
					rowLayout.addView(createKeyView(key));
				}
				pageLayout.addView(rowLayout);
			}
			pages.add(pageLayout);
		}
	}
	
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeViewAt(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Pages are built once and reused, so the same view object is added back each time the
		// page is instantiated. It is also returned as the key that isViewFromObject compares by
		// identity.
		LinearLayout view = pages.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return (view == object);
	}

	/**
	 * Implemented by the owner to receive taps; onKeyPressed gets the drawable resource id of the
	 * tapped key.
	 */
	public interface KeyboardListener {
		public void onBackspace();

		public void onKeyPressed(int drawableId);
	}
}
