/*
 * Shows one user's profile page. onCreate reads the uid and sliding flag from the intent, binds
 * the header views and sets this activity as their click listener, then loadUserInfo requests the
 * user-center data with a UserCenterCallback. showUserInfo renders userInfo into the header, the
 * item rows and two avatar strips, and fillCoverList builds those strips. Comparing uid with the
 * logged-in id picks the branch in many places: your own zone gets a settings button, a drafts
 * row, a changeable background and an avatar refresh on resume, while other zones get a follow
 * button. onClick, showUserInfo and toggleFollow read userInfo fields directly, so they depend on
 * that data being set first.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.domain.UserZoneInfo;
import com.jallafen.tianxiameishi.android.draft.DraftManager;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.ChoosePictureUtils;
import com.jallafen.tianxiameishi.android.utils.HttpFileUpTool;
import com.jallafen.tianxiameishi.android.utils.MyEnvironment;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserZoneActivity extends MySlideFragmentActivity implements OnClickListener{
	/**
	 * Id of the profile being shown, taken from the intent. Every comparison with
	 * app.userInfo.getuId() treats a null uid as someone else's zone.
	 */
	String uid;
	ImageView plugBgView;
	ImageView coverView;
	TextView nameView;
	TextView plugContentText;
	LinearLayout guanzhuButton;
	TextView guanzhuNumView;
	LinearLayout fensiButton;
	TextView fensiNumView;
	Button followButton;
	TextView recipeButton;
	TextView paiButton;
	TextView blogButton;
	TextView joinTimeView;
	TextView creditView;
	
	
	RelativeLayout userInfoLayout;
	LinearLayout userDataLayout;
	LinearLayout remenLayout;
	LinearLayout visitorLayout;
	
	MyApplication app;
	LayoutInflater inflater;
	DraftManager draftManager;
	LoginChecker loginChecker;
	ChoosePictureUtils pictureChooser;
	/**
	 * Raw display pixels. They size the header, the item preview images and the avatar strips.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * File returned by the picture chooser in onActivityResult and sent by uploadBackground.
	 */
	File backgroundFile;
	/**
	 * Profile data rendered by showUserInfo. The cover, follow-list and tab clicks and
	 * toggleFollow dereference it, so it must be set before they run.
	 */
	UserZoneInfo userInfo;
	View progressLayout;
	View reloadLayout;
	Button reloadButton;
	
	/**
	 * Comes from the "isslibingenable" extra. It decides whether up navigation toggles the sliding
	 * menu or finishes the activity.
	 */
	boolean slidingEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		uid = getIntent().getStringExtra("uid");
		app = (MyApplication) getApplication();
		inflater = getLayoutInflater();
		draftManager = new DraftManager(this);
		loginChecker = new LoginChecker(this);
		pictureChooser = new ChoosePictureUtils(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.user_zone_layout);
		
		progressLayout = findViewById(R.id.user_zone_progress_layout);
		reloadLayout = findViewById(R.id.user_zone_reload_layout);
		reloadButton = (Button) findViewById(R.id.base_reload_button);
		reloadButton.setOnClickListener(this);
		userInfoLayout = (RelativeLayout) findViewById(R.id.user_zone_user_info_layout);
		userInfoLayout.getLayoutParams().width = screenWidth;
		// Integer division happens before the multiply. With a 720 px screen: 720/5 = 144, times 4
		// = 576, minus 20 = 556 px high. With 1081 px: 216*4-20 = 844 px.
		userInfoLayout.getLayoutParams().height = screenWidth / 5 * 4 - 20;
		plugBgView = (ImageView) findViewById(R.id.user_zone_user_plug_bg);
		coverView = (ImageView) findViewById(R.id.user_zone_user_cover);
		nameView = (TextView) findViewById(R.id.user_zone_user_name);
		guanzhuButton = (LinearLayout) findViewById(R.id.user_zone_guanzhu_button);
		guanzhuNumView = (TextView) findViewById(R.id.user_zone_guanzhu_num);
		fensiButton = (LinearLayout) findViewById(R.id.user_zone_fensi_button);
		fensiNumView = (TextView) findViewById(R.id.user_zone_fensi_num);
		followButton = (Button) findViewById(R.id.user_zone_jia_guanzhu);
		
		plugContentText = (TextView) findViewById(R.id.user_zone_plug_content_text);
		
		recipeButton = (TextView) findViewById(R.id.user_zone_recipe_button);
		paiButton = (TextView) findViewById(R.id.user_zone_pai_button);
		blogButton = (TextView) findViewById(R.id.user_zone_blog_button);
		joinTimeView = (TextView) findViewById(R.id.user_zone_join_time);
		creditView = (TextView) findViewById(R.id.user_zone_credit_num);
		
		userDataLayout = (LinearLayout) findViewById(R.id.user_zone_user_data_layout);
		remenLayout = (LinearLayout) findViewById(R.id.user_zone_remen_user_layout);
		visitorLayout = (LinearLayout) findViewById(R.id.user_zone_visitor_user_layout);
		
		plugBgView.setOnClickListener(this);
		coverView.setOnClickListener(this);
		guanzhuButton.setOnClickListener(this);
		fensiButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		recipeButton.setOnClickListener(this);
		paiButton.setOnClickListener(this);
		blogButton.setOnClickListener(this);
		// The request starts only after every view is bound, because loadUserInfo shows
		// progressLayout right away.
		loadUserInfo();
	}
	
	/**
	 * Up navigation toggles the menu only when sliding was enabled from the intent. The item is
	 * still passed on to super either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (slidingEnabled) {
				toggle();
			}else {
				finish();				
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	final void loadUserInfo() {
		// The reload button calls this too, so the progress layout is shown again on every
		// attempt.
		progressLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The session sid goes with the viewed uid. The response is handled by UserCenterCallback,
		// which is given this activity.
		urlParams.put("sid", app.userInfo.getSid());
		urlParams.put("uid", uid);
		String urlPath = "?ac=newversion&op=usercenter";
		ApiClient.request(getApplicationContext(), urlPath, urlParams, true, new UserCenterCallback(this));
	}
	
	// Fills the header, the five item rows and the two user lists from userInfo.
	static void showUserInfo(UserZoneActivity activity) {
		ImageLoader.display(activity.plugBgView, activity.userInfo.plug_bg, R.drawable.user_zone_plug_bg_default);
		ImageLoader.display(activity.coverView, activity.userInfo.avatar_big, R.drawable.corner_avatar,
				new ZoneAvatarCallback(activity));
		activity.nameView.setText(activity.userInfo.username);
		activity.guanzhuNumView.setText(activity.userInfo.guanzhunum);
		activity.fensiNumView.setText(activity.userInfo.fensinum);
		// In your own zone the follow button becomes a settings icon sized to the drawable's
		// intrinsic size, and onClick then opens SettingsActivity instead of toggling follow.
		if (activity.uid != null && activity.uid.equals(activity.app.userInfo.getuId())) {
			activity.setTitle("我的主页");
			Drawable drawable = activity.getResources().getDrawable(R.drawable.personal_user_setting);
			activity.followButton.setText("");
			activity.followButton.setBackgroundDrawable(drawable);
			activity.followButton.getLayoutParams().width = drawable.getIntrinsicWidth();
			activity.followButton.getLayoutParams().height = drawable.getIntrinsicHeight();
		}else {
			activity.setTitle(activity.userInfo.username);
			// isfollow 1 ("followed") and 2 ("mutual follow") get the gray style and 0 ("follow")
			// gets the red style. Any other value leaves the button as the layout defines it, and
			// toggleFollow refuses that case.
			if (activity.userInfo.isfollow == 1) {
				activity.followButton.setText("已关注");
				activity.followButton.setTextColor(Color.parseColor("#555555"));
				activity.followButton.setBackgroundResource(R.drawable.btn_gray);
			}else if (activity.userInfo.isfollow == 0) {
				activity.followButton.setText("加关注");
				activity.followButton.setTextColor(Color.parseColor("#ffffff"));
				activity.followButton.setBackgroundResource(R.drawable.btn_user_zone_red);
			}else if (activity.userInfo.isfollow == 2) {
				activity.followButton.setText("相互关注");
				activity.followButton.setTextColor(Color.parseColor("#555555"));
				activity.followButton.setBackgroundResource(R.drawable.btn_gray);
			}
		}
		// A null or empty signature shows the placeholder text. onResume applies the same rule to
		// your own zone.
		if (activity.userInfo.plug_sign != null && !activity.userInfo.plug_sign.equals("")) {
			activity.plugContentText.setText(activity.userInfo.plug_sign);
		}else {
			activity.plugContentText.setText("这家伙很懒，什么也没有留下!");
		}
		activity.joinTimeView.setText(activity.userInfo.dateline);
		activity.creditView.setText(StringUtil.fmtMicrometer(activity.userInfo.credit));
		// The rows and both avatar strips are cleared before rebuilding, so a reload does not add
		// them a second time.
		activity.userDataLayout.removeAllViews();
		// Rows: drafts (own zone only), pai, recipes, blogs, favorites
		for (int i = 0; i < 5; i++) {
			View itemView = activity.inflater.inflate(R.layout.user_zone_item_layout, null);
			RelativeLayout headLayout = (RelativeLayout) itemView.findViewById(R.id.user_zone_item_head_layout);
			TextView titleView = (TextView) headLayout.findViewById(R.id.user_zone_item_head_title);
			TextView numView = (TextView) headLayout.findViewById(R.id.user_zone_item_head_num);
			LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.user_zone_item_content_layout);
			RelativeLayout imageLayout = (RelativeLayout) contentLayout.findViewById(R.id.user_zone_item_image_layout);
			ImageView imageView = (ImageView) contentLayout.findViewById(R.id.user_zone_item_image);
			ImageView shadowView = (ImageView) contentLayout.findViewById(R.id.user_zone_item_shadow_id);
			TextView itemNameView = (TextView) contentLayout.findViewById(R.id.user_zone_item_name);
			LinearLayout descrLayout = (LinearLayout) contentLayout.findViewById(R.id.user_zone_item_descr);
			TextView likeNumView = (TextView) contentLayout.findViewById(R.id.user_zone_item_descr_like_num);
			TextView collectNumView = (TextView) contentLayout.findViewById(R.id.user_zone_item_descr_collect_num);
			TextView commentNumView = (TextView) contentLayout.findViewById(R.id.user_zone_item_descr_comment_num);
			TextView timeView = (TextView) contentLayout.findViewById(R.id.user_zone_item_time);
			// The shadow is hidden by default. The draft branch shows it once a cover bitmap
			// decodes, and the pai and recipe branches hand it to their cover callbacks.
			shadowView.setVisibility(View.GONE);
			if (i == 0) {
				// Row 0 is skipped without being added when the zone is not your own, so other
				// users' zones have four rows.
				if (activity.uid == null || !activity.uid.equals(activity.app.userInfo.getuId())) {
					continue;
				}
				titleView.setText("草稿");
				numView.setText("" + activity.draftManager.getDraftCount());
				// With no drafts only the header and its count stay visible. The header still
				// opens the drafts through DraftHeaderClickListener.
				if (activity.draftManager.getDraftCount() <= 0) {
					contentLayout.setVisibility(View.GONE);
				}else {
					// The preview fills the screen minus 10dp on each side, at a 4:3 ratio. For
					// example, a width of 700 px gives (int)(700*0.75) = 525 px high.
					int width = activity.screenWidth - BitmapUtils.dip2px(activity, 10.0F) * 2;
					imageLayout.getLayoutParams().width = width;
					imageLayout.getLayoutParams().height = (int) (width * 0.75F);
					// Only the first draft from getDrafts() is previewed.
					HashMap<String, String> draft = activity.draftManager.getDrafts().get(0);
					Bitmap bitmap;
					// If decoding throws, the bitmap falls back to null and the loading icon is
					// shown instead.
					try {
						bitmap = BitmapUtils.optimizeBitmap(draft.get("coverUrl"), 200, 150);
					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
					}
					if (bitmap == null) {
						imageView.setImageResource(R.drawable.pic_loading_icon);
					}else {
						imageView.setImageBitmap(bitmap);
						shadowView.setVisibility(View.VISIBLE);
					}
					itemNameView.setText(draft.get("name"));
					descrLayout.setVisibility(View.GONE);
					timeView.setText(draft.get("time"));
					imageLayout.setOnClickListener(new DraftClickListener(activity, draft));
				}
				headLayout.setOnClickListener(new DraftHeaderClickListener(activity));
			}else if (i == 1) {
				titleView.setText("随拍");
				numView.setText(activity.userInfo.painum);
				int count;
				// painum arrives as a string. A null or non-numeric value counts as 0, which hides
				// the preview while the header still shows the raw text.
				try {
					count = Integer.valueOf(activity.userInfo.painum);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					count = 0;
				}
				if (count <= 0) {
					contentLayout.setVisibility(View.GONE);
				}else {
					int width = activity.screenWidth - BitmapUtils.dip2px(activity, 10.0F) * 2;
					imageLayout.getLayoutParams().width = width;
					imageLayout.getLayoutParams().height = (int) (width * 0.75F);
					// The single pai entry from the profile is the preview. The click opens it
					// through PaiClickListener.
					HashMap<String, String> pai = activity.userInfo.pai;
					ImageLoader.display(imageView, pai.get("cover"), R.drawable.pic_loading_icon,
							new PaiCoverCallback(activity, shadowView));
					itemNameView.setText(pai.get("title"));
					likeNumView.setText(pai.get("likenum"));
					collectNumView.setText(pai.get("collnum"));
					commentNumView.setText(pai.get("replynum"));
					timeView.setText(pai.get("dateline"));
					imageLayout.setOnClickListener(new PaiClickListener(activity, pai));
				}
				headLayout.setOnClickListener(new PaiHeaderClickListener(activity));
			}else if (i == 2) {
				titleView.setText("菜谱");
				numView.setText(activity.userInfo.recipenum);
				int count;
				// Same parsing rule as the pai row: anything that is not a number leaves count at
				// 0.
				try {
					count = Integer.valueOf(activity.userInfo.recipenum);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					count = 0;
				}
				if (count <= 0) {
					contentLayout.setVisibility(View.GONE);
				}else {
					int width = activity.screenWidth - BitmapUtils.dip2px(activity, 10.0F) * 2;
					imageLayout.getLayoutParams().width = width;
					imageLayout.getLayoutParams().height = (int) (width * 0.75F);
					HashMap<String, String> recipe = activity.userInfo.recipe;
					ImageLoader.display(imageView, recipe.get("cover"), R.drawable.pic_loading_icon,
							new RecipeCoverCallback(activity, shadowView));
					itemNameView.setText(recipe.get("title"));
					likeNumView.setText(recipe.get("likenum"));
					collectNumView.setText(recipe.get("collnum"));
					commentNumView.setText(recipe.get("replynum"));
					timeView.setText(recipe.get("dateline"));
					imageLayout.setOnClickListener(new RecipeClickListener(activity, recipe));
				}
				headLayout.setOnClickListener(new RecipeHeaderClickListener(activity));
			}else if (i == 3) {
				titleView.setText("日志");
				numView.setText(activity.userInfo.blognum);
				// Blog and favorite rows never show a preview. Only the header count and its click
				// are available.
				contentLayout.setVisibility(View.GONE);
				headLayout.setOnClickListener(new BlogHeaderClickListener(activity));
			}else if (i == 4) {
				titleView.setText("收藏");
				numView.setText(activity.userInfo.favnum);
				contentLayout.setVisibility(View.GONE);
				headLayout.setOnClickListener(new FavoriteHeaderClickListener(activity));
			}
			activity.userDataLayout.addView(itemView);
		}
		activity.remenLayout.removeAllViews();
		activity.visitorLayout.removeAllViews();
		// The two strips are filled from spacelist and visitorlist respectively, each with the
		// same tile layout.
		activity.fillCoverList(activity.remenLayout, activity.userInfo.spacelist);
		activity.fillCoverList(activity.visitorLayout, activity.userInfo.visitorlist);
	}
	
	/**
	 * Adds one square avatar tile per list entry, laid out so eight tiles share a row. Width =
	 * (screenWidth - 11*10dp)/8. For example, 720 px with 10dp = 20 px gives (720-220)/8 = 62 px.
	 * An empty list adds nothing.
	 */
	final void fillCoverList(LinearLayout linearLayout, ArrayList<HashMap<String, String>> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.small_user_cover_bg, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.small_user_cover_id);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			int width = (screenWidth - BitmapUtils.dip2px(this, 10.0F) * 11) / 8;
			LayoutParams params = new LayoutParams(width, width);
			// Only tiles after the first get a 10dp left margin, so the row starts flush.
			if (i != 0) {
				params.leftMargin = BitmapUtils.dip2px(this, 10.0F);				
			}
			ImageLoader.display(imageView, list.get(i).get("avatar"),R.drawable.corner_avatar);
			linearLayout.addView(view, params);
			// The listener receives the whole list and the index, so the tap resolves to the
			// matching entry.
			view.setOnClickListener(new CoverClickListener2(this, list, i));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// For your own zone, avatar and signature are refreshed from the app-wide profile rather
		// than from userInfo, so values changed there appear when the activity resumes. This also
		// runs right after onCreate, before the request returns.
		if (uid != null && uid.equals(app.userInfo.getuId())) {
			ImageLoader.display(coverView, app.userInfo.getAvatarBig(), R.drawable.corner_avatar, 
					new AvatarUpdateCallback(this));	
			if (app.userInfo.getPlugSign() != null && !app.userInfo.getPlugSign().equals("") ) {
				plugContentText.setText(app.userInfo.getPlugSign());					
			}else {
				plugContentText.setText("这家伙很懒，什么也没有留下!");
			}				
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and used only by the branches that start activities.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.base_reload_button:
			loadUserInfo();
			break;
		case R.id.user_zone_user_plug_bg:
			// Only your own background can be changed. The chooser's result comes back through
			// onActivityResult.
			if (uid != null && uid.equals(app.userInfo.getuId())) {
				pictureChooser.doChoosePicture(null);
			}
			break;
		case R.id.user_zone_user_cover:
			// Passes the big and mid avatar addresses to the image viewer. This reads userInfo, so
			// it relies on the profile having loaded.
			String bigAvatar = userInfo.avatar_big;					
			String smallAvatar = userInfo.avatar_mid;
			intent.setClass(this, WatchImageActivity.class);
			intent.putExtra("imagepath", bigAvatar);
			intent.putExtra("imagesmallpath", smallAvatar);
			startActivity(intent);
			overridePendingTransition(R.anim.watch_activity_in_anim, 0);
			break;
		case R.id.user_zone_guanzhu_button:
			intent.setClass(this, GuanZhuFriendListActivity.class);
			// The type extra is 0 for the following list and 1 for the fans list.
			intent.putExtra("type", 0);
			intent.putExtra("uid", uid);
			intent.putExtra("uname", userInfo.username);
			startActivity(intent);
			break;
		case R.id.user_zone_fensi_button:
			intent.setClass(this, FenSiFriendListActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("uid", uid);
			intent.putExtra("uname", userInfo.username);
			startActivity(intent);
			break;
		case R.id.user_zone_jia_guanzhu:
			if (uid != null && uid.equals(app.userInfo.getuId())) {
				intent.setClass(this, SettingsActivity.class);
				startActivity(intent);
			}else {
				toggleFollow((Button)v);
			}
			break;
		case R.id.user_zone_recipe_button:
			intent.setClass(this, UserZoneTabActivity.class);
			// Index 0, 1 and 2 select the recipe, pai and blog tabs, in the order
			// UserZoneTabActivity adds them.
			intent.putExtra("index", 0);
			intent.putExtra("uid", uid);
			intent.putExtra("uname", userInfo.username);
			startActivity(intent);
			break;
		case R.id.user_zone_pai_button:
			intent.setClass(this, UserZoneTabActivity.class);
			intent.putExtra("index", 1);
			intent.putExtra("uid", uid);
			intent.putExtra("uname", userInfo.username);
			startActivity(intent);
			break;
		case R.id.user_zone_blog_button:
			intent.setClass(this, UserZoneTabActivity.class);
			intent.putExtra("index", 2);
			intent.putExtra("uid", uid);
			intent.putExtra("uname", userInfo.username);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	protected final void toggleFollow(Button button) {
		// A null sid is treated as logged out: the login dialog is shown and no request is made.
		if (app.userInfo.getSid() == null) {
			loginChecker.showLoginDialog();
			return;
		}
		String opString = null;
		// isfollow 0 sends op "add", and 1 or 2 sends "delete". Any other value shows a
		// network-error toast and sends nothing.
		if (userInfo.isfollow == 0) {
			opString = "add";
		}else if (userInfo.isfollow == 1 || userInfo.isfollow == 2) {
			opString = "delete";
		}else {
			ToastUtil.showTextToast(this, "网络异常，请稍后再试!");
			return;
		}
		ProgressDialogUtils.showProgressDialog(this);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("op", opString);
		urlParams.put("sid", app.userInfo.getSid());
		// fid is the viewed user's uid.
		urlParams.put("fid", uid);
		String urlPath = "?ac=follow";
		// The pre-request isfollow and the clicked button go to FollowCallback2 while the progress
		// dialog is up.
		ApiClient.request(getApplicationContext(), urlPath, urlParams, false, new FollowCallback2(this, userInfo.isfollow, button));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser turns the result into a file, or null. Only an existing file triggers the
		// upload.
		backgroundFile = pictureChooser.onActivityResult(requestCode, resultCode, data);
		if (backgroundFile != null && backgroundFile.exists()) {
			uploadBackground();
		}
	}
	
	final void uploadBackground() {
		// A network status of 0 stops the upload with a toast asking the user to check the
		// connection, before any dialog opens.
		if (MyEnvironment.mCurrentNetWorkStatus == 0) {
			Toast.makeText(this, "请检测网络是否链接", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> bgParams = new HashMap<String, String>();
		HashMap<String, File> upFiles = new HashMap<String, File>();
		// The form field "befrom" and the file part "bgfile" are posted as multipart data.
		bgParams.put("befrom", "msc_android");	
		upFiles.put("bgfile", backgroundFile);
		showProgressDialog();	
		HashMap<String, String> acAndOpParams = new HashMap<String, String>();
		acAndOpParams.put("sid", app.userInfo.getSid());
		// The session sid travels in the URL built by ApiClient.buildUrl, not in the form fields.
		// The response goes to BackgroundUploadCallback.
		String requestUrl = ApiClient.buildUrl(this, "?ac=follow&op=backgroupic", acAndOpParams);
		HttpFileUpTool.post(requestUrl, bgParams, upFiles, new BackgroundUploadCallback(this));
	}
}
