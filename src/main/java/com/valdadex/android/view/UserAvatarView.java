/*
 * Shows a user's avatar filling this layout and, for users whose id is in a shared VIP id list, a
 * badge image pinned near the bottom-right corner. The id list is static: loadStarUserIds fetches
 * it from the server, replaces the in-memory copy and stores the raw JSON in shared preferences.
 * isVipUser reads that stored JSON whenever the list is not yet in memory. Each setAvatar call
 * strips earlier badges, adds one if needed and then starts the image load. Badge size and offset
 * come from avatarSize, which is given to the constructor or read from layout_width.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAvatarView extends RelativeLayout {
	private Context context;
	private ImageView avatarImage;
	private int imageHeight = 0;
	private int padding = 0;// 图片内边距
	private int vipIconSize = 0;
	private int avatarSize;

	/**
	 * Shared by every instance and null until first filled; once it is non-null, isVipUser no
	 * longer reads preferences.
	 */
	private static List<String> vipUidList;

	public UserAvatarView(Context context, int avatarSize) {
		super(context);
		this.context = context;
		this.avatarSize = avatarSize;
		// The badge is a quarter of the avatar size, e.g. 160 gives 40.
		this.vipIconSize = avatarSize / 4;
		init(context, null);
	}

	/**
	 * In this path avatarSize and vipIconSize come from layout_width, read in init.
	 */
	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public static void loadStarUserIds(final Context context) {
		MscHttp.postMap(context, "user_getStarUserIdList", null, new ResponseCallback() {
			@Override
			public void onFailure(String msg, int code) {
			}

			@Override
			public void onSuccess(String response) {
				List<String> list = JSON.parseArray(response, String.class);
				// A null or empty parsed list leaves both the in-memory list and the stored JSON
				// unchanged.
				if (list == null || list.isEmpty()) return;
				if (vipUidList == null) {
					vipUidList = new ArrayList<>();
				} else {
					vipUidList.clear();
				}
				vipUidList.addAll(list);
				// The raw response is stored in the same JSON array form that isVipUser parses
				// back.
				saveVipUids(context, response);
			}
		});
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// Without attrs, avatarSize keeps the value set by the constructor.
		if (attrs != null) readLayoutWidth(attrs);
		this.avatarImage = new ImageView(this.context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		avatarImage.setLayoutParams(lp);
		addView(avatarImage);
	}

	private void readLayoutWidth(AttributeSet attrs) {
		int[] attr = {android.R.attr.layout_width};
		TypedArray typedArray = context.obtainStyledAttributes(attrs, attr);
		// The 40dp default applies when layout_width is absent, and also when match_parent or
		// wrap_content yields -1 or -2 here, so the badge size never becomes 0.
		avatarSize = typedArray.getLayoutDimension(0, MscTools.dpToPx(context, 40.0F));
		if (avatarSize < 0) avatarSize = MscTools.dpToPx(context, 40.0F);
		vipIconSize = avatarSize / 4;
		typedArray.recycle();
	}

	private void addVipBadge(String uid) {
		ImageView iv = new ImageView(context);
		// The badge is aligned to the bottom-right corner and then pulled inward by
		// get_margin_vip.
		LayoutParams lp1 = new LayoutParams(vipIconSize, vipIconSize);
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		lp1.addRule(ALIGN_PARENT_RIGHT);
		lp1.rightMargin = get_margin_vip();
		lp1.bottomMargin = get_margin_vip();
		iv.setLayoutParams(lp1);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.vip_icon);
		iv.setTag(uid);
		addView(iv);
	}

	/**
	 * Returns false for a null context or empty uid. If nothing is stored either, an empty list is
	 * cached, so until loadStarUserIds succeeds every uid is reported as not VIP.
	 */
	private static boolean isVipUser(Context context, String uid) {
		if (context == null || StringUtils.isEmpty(uid)) return false;
		if (vipUidList == null) {
			SharedPreferences sp = context.getSharedPreferences("msc_vip_uids", Context.MODE_PRIVATE);
			String jsonString = sp.getString("uids", "");
			if (!StringUtils.isEmpty(jsonString)) {
				vipUidList = JSON.parseArray(jsonString, String.class);
			}
		}
		if (vipUidList == null) {
			vipUidList = new ArrayList<>();
			return false;
		}
		return vipUidList.contains(uid);
	}

	// 移除头像以外的所有子View（会员标志）
	private void removeExtraViews() {
		// Index 0 is avatarImage, added first in init; removing index 1 moves the next extra child
		// into that slot for the recursive call.
		if (this.getChildCount() > 1) {
			removeViewAt(1);
			removeExtraViews();
		}
	}

	private static void saveVipUids(Context context, String jsonString) {
		SharedPreferences sp = context.getSharedPreferences("msc_vip_uids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uids", jsonString);
		// apply writes in the background, so this returns before the data reaches disk.
		editor.apply();
	}

	public void clearImage() {
		avatarImage.setImageBitmap(null);
	}

	private int get_margin_vip() {
		// The division is done on ints before widening, so an odd value such as 41 gives radius
		// 20.
		double radius = (avatarSize - padding * 2) / 2;
		double virR = Math.sqrt(2 * radius * radius);
		double virL = virR - radius;
		double vipL = Math.sqrt(virL * virL / 2);
		// Centres the badge on the circle's 45-degree point, which lies radius*(1-1/sqrt 2) in
		// from each edge. For example, size 160 gives radius 80 and an offset of about 23.4;
		// subtracting half of a 40 badge gives a margin of 3.
		return (int) (vipL - (vipIconSize / 2));
	}

	public void setAvatar(MscBaseActivity activity, String url, String uid) {
		// Old badges are cleared before the check so that a reused view never keeps a stale or
		// duplicate badge.
		removeExtraViews();
		if (isVipUser(activity, uid)) addVipBadge(uid);
		ImageLoader.displayInActivity(activity, url, avatarImage, R.drawable.noavatar_middle_circle, padding, imageHeight);
	}

	public void setAvatar(MscBaseFragment fragment, String url, String uid) {
		removeExtraViews();
		// A detached fragment returns a null activity, and isVipUser then reports false, so no
		// badge is added.
		if (isVipUser(fragment.getActivity(), uid)) addVipBadge(uid);
		ImageLoader.displayInFragmentWithSize(fragment, url, avatarImage, R.drawable.noavatar_middle_circle, padding, imageHeight);
	}

	public ImageView getImageView() {
		return avatarImage;
	}

}
