/*
 * Shows a one-time help overlay for a screen. show() reads a per-type flag through
 * HelpViewType.has_HelpView, builds a dimmed full-screen layout holding a help image and an
 * acknowledge image, and shows it in a PopupWindow over the activity. Tapping the acknowledge
 * image closes the popup and stores false for that type, so later show() calls for it return at
 * once. The one shared instance keeps at most one popup open.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.UiUtils;

/**
 * 
 * 用于显示 帮助提示页面
 * 
 */
public class HelpViewUtil {

	private static HelpViewUtil	instance;

	/**
	 * Created on first use and reused afterwards, so showPopup can always find and close the
	 * previous popup.
	 */
	public static HelpViewUtil getInstance() {
		if (instance == null) {
			synchronized (HelpViewUtil.class) {
				if (instance == null) {
					instance = new HelpViewUtil();
				}
			}
		}
		return instance;
	}

	/*
	 * 避免弹出多个提示窗口
	 */
	private PopupWindow	popupWindow;

	private void showPopup(Activity activity, View view) {
		dismissPopup();

		// Any close other than the acknowledge tap, such as the back key on this focusable window,
		// leaves the flag set, and the help shows again on the next show().
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	private HelpViewUtil() {
	}

	public void show(final Activity activity, final HelpViewType type) {
		if (activity == null) {
			return;
		}
		if (type == null) {
			return;
		}
		if (!type.has_HelpView(activity)) {
			return;
		}

		View bodyView = buildHelpView(activity, type);
		showPopup(activity, bodyView);
	}

	private View buildHelpView(final Activity activity, final HelpViewType type) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		RelativeLayout rlContainer = new RelativeLayout(activity);
		LayoutParams rlParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlContainer.setLayoutParams(rlParam);
		rlContainer.setClickable(true);
		rlContainer.setBackgroundColor(0xAA000000);

		int half = 6;

		// okBtnHeight, the value UiUtils.dip2px returns for 5.0f, is the spacing unit for every
		// margin; if it is 10, a margin of okBtnHeight * half is 60.
		int okBtnHeight = UiUtils.dip2px(activity, 5.0f);

		ImageView okView = new ImageView(activity);
		// On a 1080-pixel-wide screen the acknowledge image is 540 wide and (int)(540 *
		// 0.47619048) = 257 tall.
		RelativeLayout.LayoutParams okPar = new RelativeLayout.LayoutParams(screenWidth / 2, (int) (screenWidth / 2 * 0.47619048f));
		okPar.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView helpView = new ImageView(activity);
		RelativeLayout.LayoutParams helpPar = null;
		// HOME, HOME_ZHEN, USERCENTER and CREATE_COLLECT pin the acknowledge image to the bottom
		// and push the help image down from the top. PAI, RECIPE and GOODS_DETAILS put it near the
		// top and pin the help image to the bottom. Help heights are the screen width times a
		// factor, e.g. 620 for HOME at 1080.
		switch (type) {
			case HOME:
				okPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				okPar.bottomMargin = okBtnHeight * 6;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.5740741f));
				helpPar.topMargin = okBtnHeight * 30;
				helpView.setScaleType(ScaleType.FIT_CENTER);
				break;
			case HOME_ZHEN:
				okPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				okPar.bottomMargin = okBtnHeight * 6;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.5652174f));
				helpPar.topMargin = okBtnHeight * 12;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			case PAI:
				okPar.topMargin = okBtnHeight * half;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.98872787f));
				helpPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				helpPar.bottomMargin = okBtnHeight * half;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			case RECIPE:
				okPar.topMargin = okBtnHeight * half;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.52657f));
				helpPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				helpPar.bottomMargin = okBtnHeight * half;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			case GOODS_DETAILS:
				okPar.topMargin = okBtnHeight * half;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.5217391f));
				helpPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				helpPar.bottomMargin = okBtnHeight;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			case USERCENTER:
				okPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				okPar.bottomMargin = okBtnHeight * half;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.99033815f));
				helpPar.topMargin = okBtnHeight * 20;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			case CREATE_COLLECT:
				okPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				okPar.bottomMargin = okBtnHeight * half;
				helpPar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth);
				helpPar.topMargin = okBtnHeight * 2;
				helpView.setScaleType(ScaleType.FIT_XY);
				break;
			default:
				break;
		}

		okView.setScaleType(ScaleType.FIT_XY);
		okView.setLayoutParams(okPar);
		okView.setImageResource(type.getOkImgId());
		// This handler is the only place the flag is cleared; it closes the popup first, then
		// stores false under the type's key.
		okView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopup();
				type.clear_HelpView(activity);
			}
		});

		helpView.setLayoutParams(helpPar);
		helpView.setImageResource(type.getImgid());

		rlContainer.setLayoutParams(rlParam);
		rlContainer.addView(okView);
		// Added after okView, the help image is drawn on top wherever the two overlap.
		rlContainer.addView(helpView);

		return rlContainer;
	}

	public enum HelpViewType {

		/**
		 * RECIPE and RECIPETOP share one drawable but keep separate keys, so each is shown and
		 * cleared on its own.
		 */
		HOME("home1_1", R.drawable.help_new_01), RECIPE("recipe", R.drawable.help_new_04), RECIPETOP("recipetop", R.drawable.help_new_04), USERCENTER("usercenter", R.drawable.help_new_03), PAI("pai", R.drawable.help_new_02), CREATE_COLLECT(
				"create_collect", R.drawable.help_new_05), GOODS_DETAILS("goods_details", R.drawable.help_new_07), HOME_ZHEN("home_zhen", R.drawable.help_new_06);

		private String									key;
		private int										imgid;

		private final static String						sharePreferencesName	= "com.solvalor.utils.HelpViewUtil.HelpViewType";

		HelpViewType(String key, int imgid) {
			this.key = key;
			this.imgid = imgid;
		}

		public String get_key() {

			return key;
		}

		public int getImgid() {
			return imgid;
		}

		public boolean has_HelpView(Context context) {
			// Only these four types can report true; all others return false, so show() never
			// displays them.
			if (this == HelpViewType.HOME || this == HelpViewType.RECIPE || this == HelpViewType.RECIPETOP || this == HelpViewType.PAI) {
				try {
					// A missing key reads as true, so the help appears on first use until
					// clear_HelpView writes false; any caught exception also yields false.
					return context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE).getBoolean(get_key(), true);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return false;
			}
			return false;
		}

		public void clear_HelpView(Context context) {
			try {

				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so an immediate has_HelpView already reads false.
				context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE).edit().putBoolean(get_key(), false).apply();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getOkImgId() {
			return R.drawable.help_new_know;
		}

	}

}
