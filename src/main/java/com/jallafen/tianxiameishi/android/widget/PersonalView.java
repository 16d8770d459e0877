/*
 * Builds the side-menu panel that shows the signed-in user's name, avatar and counts, plus
 * navigation entries, inside a MySlideFragmentActivity. onFinishInflate looks up the child views
 * from the layout and registers this view as the click listener of the clickable entries. onOpen
 * runs when the sliding menu opens: it fills those views from the application's cached extras, the
 * draft count and the new-message number, then asks the application for fresh user-centre data.
 * onClick either shows the current screen again or starts the target activity and finishes the
 * current one. Both onOpen and onClick rely on the fields that onFinishInflate sets, so inflation
 * must finish before the menu first opens.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.ActivitiesActivity;
import com.jallafen.tianxiameishi.android.activity.CollectActivity;
import com.jallafen.tianxiameishi.android.activity.DraftActivity;
import com.jallafen.tianxiameishi.android.activity.EditUserDataActivity;
import com.jallafen.tianxiameishi.android.activity.FenSiFriendListActivity;
import com.jallafen.tianxiameishi.android.activity.GuanZhuFriendListActivity;
import com.jallafen.tianxiameishi.android.activity.HomeActivity;
import com.jallafen.tianxiameishi.android.activity.MsgListActivity;
import com.jallafen.tianxiameishi.android.activity.MySlideFragmentActivity;
import com.jallafen.tianxiameishi.android.activity.RecipeUploadActivity;
import com.jallafen.tianxiameishi.android.activity.SearchActivity;
import com.jallafen.tianxiameishi.android.activity.SettingsActivity;
import com.jallafen.tianxiameishi.android.activity.UserZoneActivity;
import com.jallafen.tianxiameishi.android.activity.UserZoneTabActivity;
import com.jallafen.tianxiameishi.android.draft.DraftManager;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

import java.util.HashMap;

/**
 * Acts as its own click listener for every registered entry and as the sliding menu's open
 * listener, so it refreshes each time the panel is shown.
 */
public class PersonalView extends ScrollView implements View.OnClickListener,
		com.jallafen.tianxiameishi.android.slidingmenu.lib.SlidingMenu.OnOpenListener {
	RelativeLayout searchButton;
	RelativeLayout settingButton;
	RelativeLayout logoutButton;
	
	View headerLayout;
	ImageView userBgImage;
	ImageView userCoverImage;
	TextView userNameText;
	LinearLayout guanzhuButton;
	LinearLayout fensiButton;
	TextView guanzhuNumText;
	TextView fensiNumText;
	ImageView settingImage;
	
	LinearLayout recipeButton;
	TextView recipeNumText;
	LinearLayout paiButton;
	TextView paiNumText;
	LinearLayout collectButton;
	TextView collectNumText;
	LinearLayout rizhiButton;
	TextView rizhiNumText;
	LinearLayout draftButton;
	TextView draftNumText;
	
	RelativeLayout homeButton;
	RelativeLayout activitiesButton;
	RelativeLayout msgButton;
	TextView msgNumText;
	ImageView msgRightIcon;
	RelativeLayout uploadRecipeButton;
	RelativeLayout uploadPaiButton;
	
	MySlideFragmentActivity activity;
	MyApplication application;
	DraftManager draftManager;
	
	/**
	 * The shorter constructors chain down to the three-argument one, with null attributes and
	 * default style 0.
	 */
	public PersonalView(Context context) {
		this(context, null);
	}

	public PersonalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PersonalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be the hosting MySlideFragmentActivity; any other context makes this
		// cast throw ClassCastException, so the view can only be inflated by such an activity.
		this.activity = (MySlideFragmentActivity) context;
		this.application = (MyApplication) this.activity.getApplication();
		// This view owns its DraftManager, which onOpen uses only to read the current draft count.
		this.draftManager = new DraftManager(context);
	}

	@Override
	public final void onOpen() {
		// Dismisses any soft keyboard still showing from the content screen before the panel is
		// displayed.
		AndroidUtils.hideSoftInput(this.activity.getWindow().getDecorView(), this.activity);
		String sid = this.application.userInfo.getSid();
		String uid = this.application.userInfo.getuId();
		// Zero or a negative count shows the right arrow icon instead of a number; for example, a
		// count of 3 hides the arrow and shows "3".
		int msgCount = this.application.getNewMsgNum();
		if (msgCount <= 0) {
			// 没有消息
			this.msgNumText.setVisibility(View.GONE);
			this.msgRightIcon.setVisibility(View.VISIBLE);
		} else {
			this.msgRightIcon.setVisibility(View.GONE);
			this.msgNumText.setText(String.valueOf(msgCount));
			this.msgNumText.setVisibility(View.VISIBLE);
		}
		// post queues the task on the UI thread to run after this method returns and pending
		// layout work is done, rather than running it immediately.
		this.headerLayout.post(new ViewPostTask(this));
		// Any key missing from the extras map reads as null. Follow and fan counts are replaced
		// with "0" below, while the recipe, pai, blog and favourite counts are passed to setText
		// as they are.
		HashMap<String, String> userInfoExtras = this.application.getExtras();
		String userNameTextString = userInfoExtras.get("username");
		String userCoverImagePath = userInfoExtras.get("avatar");
		String guanzhuNumTextString = userInfoExtras.get("guanzhu");
		String fensiNumTextString = userInfoExtras.get("fensi");
		String recipeNumTextString = userInfoExtras.get("recipecount");
		String paiNumTextString = userInfoExtras.get("painum");
		String rizhiNumTextString = userInfoExtras.get("blognum");
		String favnumTextString = userInfoExtras.get("favnum");
		// Concatenating with an empty string turns the int draft count into the text shown in
		// draftNumText.
		String draftCount = this.draftManager.getDraftCount()
				+ "";

		if (userNameTextString != null && !userNameTextString.equals("")) {
			this.userNameText.setText(userNameTextString);
		}

		if (userNameTextString != null && !userNameTextString.equals("")) {
			this.userNameText.setText(userNameTextString);
		}

		// An empty or null avatar path shows the corner_avatar drawable directly. Otherwise the
		// same drawable is the loader's default while AvatarLoadCallback receives the result.
		if (userCoverImagePath != null && !userCoverImagePath.equals("")) {
			ImageLoader.loadImage(this.userCoverImage, userCoverImagePath,
					R.drawable.corner_avatar, new AvatarLoadCallback(this));
		} else {
			this.userCoverImage.setImageResource(R.drawable.corner_avatar);
		}

		if (guanzhuNumTextString == null || guanzhuNumTextString.equals("")) {
			guanzhuNumTextString = "0";
		}

		if (fensiNumTextString == null || fensiNumTextString.equals("")) {
			fensiNumTextString = "0";
		}

		this.guanzhuNumText.setText(guanzhuNumTextString);
		this.fensiNumText.setText(fensiNumTextString);
		this.recipeNumText.setText(recipeNumTextString);
		this.paiNumText.setText(paiNumTextString);
		this.collectNumText.setText(favnumTextString);
		this.rizhiNumText.setText(rizhiNumTextString);
		this.draftNumText.setText(draftCount);

		// The server is asked for fresh data only when both the session id and the user id exist.
		// The cached values above are shown first so the panel is never blank while the request is
		// pending.
		if (sid != null && uid != null) {
			this.application.requestUserCenter(uid, new UserInfoCallback(this));
		}
	}

	/**
	 * Most entries follow one pattern. If the host is already the target activity, it toggles the
	 * menu or shows the content. Otherwise it starts the target with the right-to-left transition
	 * and finishes the host, so menu-opened screens replace one another instead of stacking.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.personal_head_user_cover:
			// A tap on the avatar does nothing while no user id is stored.
			if (this.application.userInfo.getuId() == null) {
				break;
			}
			if (this.activity instanceof UserZoneActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, UserZoneActivity.class);
				intent.putExtra("uid", this.application.userInfo.getuId());
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
		case R.id.personal_head_guanzhu_button:
			if (this.activity instanceof GuanZhuFriendListActivity) {
				this.activity.getSlidingMenu().showContent();
			} else {
				intent.setClass(this.activity, GuanZhuFriendListActivity.class);
				// The same extras go to both friend lists; "type" 0 here and 1 in the fans branch
				// tell the lists apart.
				intent.putExtra("type", 0);
				intent.putExtra("uid", this.application.userInfo.getuId());
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
		case R.id.personal_head_fensi_button:
			if (this.activity instanceof FenSiFriendListActivity) {
				this.activity.getSlidingMenu().showContent();
			} else {
				intent.setClass(this.activity, FenSiFriendListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("isslibingenable", true);
				intent.putExtra("uid", this.application.userInfo.getuId());
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
		case R.id.personal_head_setting_image:
			if (this.activity instanceof EditUserDataActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, EditUserDataActivity.class);
				intent.putExtra("isslibingenable", true);
				intent.putExtra("plugName", this.application.userInfo.getPlugSign());
				intent.putExtra("userCoverPath",
						this.application.userInfo.getAvatarBig());
				// Sends the name currently displayed: whatever onOpen or UserInfoCallback last set,
				// or the layout's own text if neither had a name.
				intent.putExtra("username", this.userNameText.getText()
						.toString());
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
		case R.id.personal_head_recipe_button:
			// The recipe, pai and rizhi entries open UserZoneTabActivity with "index" 0, 1 and 2.
			// They have no same-activity check, so they always relaunch it.
			intent.setClass(this.activity, UserZoneTabActivity.class);
			intent.putExtra("index", 0);
			intent.putExtra("isslibingenable", true);
			intent.putExtra("uid", this.application.userInfo.getuId());
			intent.putExtra("uname", this.application.userInfo.getUserName());
			this.activity.startActivity(intent);
			this.activity.overridePendingTransition(R.anim.right_to_left_in,
					R.anim.right_to_left_out);
			this.activity.finish();
			break;
		case R.id.personal_head_pai_button:
			intent.setClass(this.activity, UserZoneTabActivity.class);
			intent.putExtra("index", 1);
			intent.putExtra("isslibingenable", true);
			intent.putExtra("uid", this.application.userInfo.getuId());
			intent.putExtra("uname", this.application.userInfo.getUserName());
			this.activity.startActivity(intent);
			this.activity.overridePendingTransition(R.anim.right_to_left_in,
					R.anim.right_to_left_out);
			this.activity.finish();
			break;
		case R.id.personal_head_collect_button:
			if (this.activity instanceof CollectActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, CollectActivity.class);
				String favrecipe = this.application.userInfo.getFavrecipe();
				String favpai = this.application.userInfo.getFavpai();
				// Missing favourite counts are sent as "0" so CollectActivity always receives a
				// numeric string.
				if (favrecipe == null || favrecipe.equals("")) {
					favrecipe = "0";
				}
				if (favpai == null || favpai.equals("")) {
					favpai = "0";
				}
				intent.putExtra("recipeNum", favrecipe);
				intent.putExtra("paiNum", favpai);
				intent.putExtra("isslibingenable", true);
				intent.putExtra("uid", this.application.userInfo.getuId());
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
		case R.id.personal_head_rizhi_button:
			intent.setClass(this.activity, UserZoneTabActivity.class);
			intent.putExtra("index", 2);
			intent.putExtra("isslibingenable", true);
			intent.putExtra("uid", this.application.userInfo.getuId());
			intent.putExtra("uname", this.application.userInfo.getUserName());
			this.activity.startActivity(intent);
			this.activity.overridePendingTransition(R.anim.right_to_left_in,
					R.anim.right_to_left_out);
			this.activity.finish();
			break;
		case R.id.personal_head_draft_button:
			if (this.activity instanceof DraftActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, DraftActivity.class);
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
			
		case R.id.personal_home_button:
			if (this.activity instanceof HomeActivity) {
				this.activity.getSlidingMenu().showContent();
			} else {
				intent.setClass(this.activity, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity in the task forward and
				// removes the activities above it, instead of adding a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
			
		case R.id.personal_activities_button:
			if (this.activity instanceof ActivitiesActivity) {
				this.activity.getSlidingMenu().showContent();
			} else {
				intent.setClass(this.activity, ActivitiesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;

		case R.id.personal_search_button:
			if (this.activity instanceof SearchActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, SearchActivity.class);
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;
			
	        case R.id.personal_upload_recipe_button:
	                // Unlike the other entries, recipe upload keeps the host running, with no
	                // custom transition, so returning from the upload screen lands back here.
	                intent.setClass(activity, RecipeUploadActivity.class);
	                activity.startActivity(intent);
	                break;
	        case R.id.personal_upload_pai_button:
                        // Pai upload is left entirely to the host activity's uploadPai.
                        activity.uploadPai();
                        break;

		case R.id.personal_msg_button:
			if (this.activity instanceof MsgListActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, MsgListActivity.class);
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			
			// 点击消息的时候不论有多少条，一律置为0
			this.application.saveNewMsgNum(0);
			break;

		case R.id.personal_setting_button:
			if (this.activity instanceof SettingsActivity) {
				this.activity.toggle();
			} else {
				intent.setClass(this.activity, SettingsActivity.class);
				intent.putExtra("isslibingenable", true);
				this.activity.startActivity(intent);
				this.activity.overridePendingTransition(
						R.anim.right_to_left_in, R.anim.right_to_left_out);
				this.activity.finish();
			}
			break;

		case R.id.personal_logout_button:
			// Logout only asks for confirmation here; the positive and negative listeners are
			// given this view and decide what happens next.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setMessage("您确定要退出示例厨房吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new LogoutConfirmListener(this));
			builder.setNegativeButton("取消",
					new LogoutCancelListener(this));
			builder.create().show();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.headerLayout = findViewById(R.id.personal_head_layout);
		// userBgImage is only looked up; no click listener is attached to it below.
		this.userBgImage = ((ImageView) findViewById(R.id.personal_head_user_bg));
		this.userCoverImage = ((ImageView) findViewById(R.id.personal_head_user_cover));
		this.userNameText = ((TextView) findViewById(R.id.personal_head_user_name));
		this.guanzhuButton = ((LinearLayout) findViewById(R.id.personal_head_guanzhu_button));
		this.fensiButton = ((LinearLayout) findViewById(R.id.personal_head_fensi_button));
		this.guanzhuNumText = ((TextView) findViewById(R.id.personal_head_guanzhu_num));
		this.fensiNumText = ((TextView) findViewById(R.id.personal_head_fensi_num));
		
		this.settingImage = ((ImageView) findViewById(R.id.personal_head_setting_image));
		
		this.recipeButton = ((LinearLayout) findViewById(R.id.personal_head_recipe_button));
		this.recipeNumText = ((TextView) findViewById(R.id.personal_head_recipe_num));
		this.paiButton = ((LinearLayout) findViewById(R.id.personal_head_pai_button));
		this.paiNumText = ((TextView) findViewById(R.id.personal_head_pai_num));
		this.collectButton = ((LinearLayout) findViewById(R.id.personal_head_collect_button));
		this.collectNumText = ((TextView) findViewById(R.id.personal_head_collect_num));
		this.rizhiButton = ((LinearLayout) findViewById(R.id.personal_head_rizhi_button));
		this.rizhiNumText = ((TextView) findViewById(R.id.personal_head_rizhi_num));
		this.draftButton = ((LinearLayout) findViewById(R.id.personal_head_draft_button));
		this.draftNumText = ((TextView) findViewById(R.id.personal_head_draft_num));
		
		this.homeButton = ((RelativeLayout) findViewById(R.id.personal_home_button));
		this.activitiesButton = ((RelativeLayout) findViewById(R.id.personal_activities_button));
		this.msgNumText = ((TextView) findViewById(R.id.personal_msg_num));
		this.msgRightIcon = (ImageView) findViewById(R.id.personal_msg_right_icon);
		
		this.uploadRecipeButton = ((RelativeLayout) findViewById(R.id.personal_upload_recipe_button));
    		this.uploadPaiButton = ((RelativeLayout) findViewById(R.id.personal_upload_pai_button));
		this.msgButton = ((RelativeLayout) findViewById(R.id.personal_msg_button));
		this.searchButton = ((RelativeLayout) findViewById(R.id.personal_search_button));
		this.settingButton = ((RelativeLayout) findViewById(R.id.personal_setting_button));
		this.logoutButton = ((RelativeLayout) findViewById(R.id.personal_logout_button));
		
		// Every entry shares this listener, and onClick tells them apart by view id, so a new
		// entry needs both a registration here and a case in onClick.
		this.guanzhuButton.setOnClickListener(this);
		this.fensiButton.setOnClickListener(this);
		this.settingImage.setOnClickListener(this);
		this.recipeButton.setOnClickListener(this);
		this.paiButton.setOnClickListener(this);
		this.collectButton.setOnClickListener(this);
		this.rizhiButton.setOnClickListener(this);
		this.draftButton.setOnClickListener(this);
		
		this.homeButton.setOnClickListener(this);
		this.activitiesButton.setOnClickListener(this);
		
		this.msgButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.settingButton.setOnClickListener(this);
		this.uploadRecipeButton.setOnClickListener(this);
		this.uploadPaiButton.setOnClickListener(this);
		this.logoutButton.setOnClickListener(this);
		
		this.userCoverImage.setOnClickListener(this);
	}
}
