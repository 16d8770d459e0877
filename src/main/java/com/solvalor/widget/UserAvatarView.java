package com.solvalor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.core.MSCApp;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.utils.UiUtils;

/**
 * A user's round avatar: the picture of the URL (the default avatar until then), a star mark for
 * users whose star plug-in is on, and a tap opens the user's page.
 */
public class UserAvatarView extends RelativeLayout {

	private final ImageView image;
	private final ImageView star;

	public UserAvatarView(Context context) {
		this(context, null);
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new CircleImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		star = new ImageView(context);
		star.setImageResource(R.drawable.user_icon_new_duty);
		star.setVisibility(View.GONE);
		int size = UiUtils.dip2px(context, 14);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(star, lp);
	}

	/** Shows the user's avatar; with a uid, a tap opens the user's page. */
	public void setUser(final Context context, String url, final String uid) {
		showPicture(context, url, uid);
		if (uid == null || uid.length() == 0) {
			setOnClickListener(null);
			setClickable(false);
			return;
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
			}
		});
	}

	public void setAvatar(Context context, String url, String uid) {
		setUser(context, url, uid);
	}

	/** Shows the user's avatar on a fragment's screen, which handles the tap itself. */
	public void setAvatar(Fragment fragment, String url, String uid) {
		showPicture(fragment.getActivity(), url, uid);
	}

	/** The picture, and the star mark of a star user. */
	private void showPicture(Context context, String url, String uid) {
		ImageLoader.display(image, url, R.drawable.noavatar_middle);
		star.setVisibility(uid != null && MSCApp.isStarUser(context, uid) ? View.VISIBLE : View.GONE);
	}

	public void bindAvatar(Context context, String url, String uid) {
		setUser(context, url, uid);
	}

	public void bindUser(Context context, String url, String uid) {
		setUser(context, url, uid);
	}

	public void loadAvatar(Context context, String url, String uid) {
		setUser(context, url, uid);
	}

	public void loadFragmentAvatar(Fragment fragment, String url, String uid) {
		setUser(fragment.getActivity(), url, uid);
	}

	public void showAvatar(Activity activity, String url, String uid) {
		setUser(activity, url, uid);
	}
}
