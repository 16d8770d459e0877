/*
 * Portrait screen for one recipe's details. onCreate reads the recipe id and launch source from
 * the intent, looks up every view, routes the clicks to onClick, and calls loadDetail, which sends
 * a GET for the recipe built from recipeId and the session sid. bindDetail copies the fields of
 * the shared recipeInfo object into the header, counters, follow button, tool rows, ingredient
 * rows, steps and tips. The like, comment, favourite, share, avatar and follow actions all read
 * recipeInfo and recipeId, and most of them first need a session sid. Touch-up events on the
 * scroll view slide the top banner and the bottom menu out or back in.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.domain.PaiRecipeDetailInfo;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.jallafen.tianxiameishi.android.widget.ShareDialog;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.HashMap;

/**
 * One class serves as both click and touch listener: onClick dispatches on the view id, and
 * onTouch only watches the scroll view.
 */
public class RecipeDetailPortActivity extends TempletActivity implements View.OnClickListener,View.OnTouchListener {

	ScrollView scrollView;
	ImageView topImage;
	ImageView userCoverImage;
	TextView usernameText;
	RelativeLayout userLayout;
	Button followButton;
	TextView recipeTitle;
	TextView descrText;
	LinearLayout toolsLayout;
	LinearLayout materialLayout;
	LinearLayout stepsLayout;
	LinearLayout tipsLayout;
	TextView tipsText;
	LinearLayout allCommentLayout;
	TextView allCommentText;

	LinearLayout bottomMenu;
	View bannerView;
	ImageView backButton;
	TextView bannerTitle;
	Button finishButton;

	LinearLayout likeLayout;
	LinearLayout opinionLayout;
	LinearLayout collectLayout;
	LinearLayout shareLayout;

	ImageView likeImage;
	ImageView collectImage;
	TextView likeCountText;
	TextView opinionCountText;
	TextView collectCountText;
	TextView likeLabel;
	TextView collectLabel;
	
	/**
	 * Built up front, so every handler that reads it has an object even before any detail has been
	 * bound.
	 */
	PaiRecipeDetailInfo recipeInfo = new PaiRecipeDetailInfo();
	boolean hasLoaded = false;
	/**
	 * Taken from the "id" intent extra and used unchanged in the detail URL, the vote, favourite
	 * and share requests, and the intents that open comments and the landscape view.
	 */
	String recipeId;
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results first go to the shared LoginChecker instance and then to this screen's own
		// helper's SSO handler, if it has one.
		LoginChecker.getInstance(this).onActivityResult(requestCode, resultCode, data);
		if(shareHelper.ssoHandler != null)
			shareHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		//腾讯微博返回验证
		if(requestCode == 4096)
		{
			// For request 4096, only result code 2 leads to reading the "oauth" extra. Any other
			// result code for that request shows the failure toast.
			if(resultCode == 2)
			{
				OAuthV2 oAuth = (OAuthV2)data.getExtras().getSerializable("oauth");
				// A status of 0 counts as success. Any other status shows the same failure toast
				// as a wrong result code.
				if(oAuth.getStatus() == 0)
				{
					// The first argument to loginByTencent is true only when there is no session
					// sid yet.
					if (app.userInfo.getSid()==null) {
						shareHelper.loginByTencent(true,oAuth);
					}else {
						shareHelper.loginByTencent(false,oAuth);
					}
				}else {
					ToastUtil.showTextToast(this, "登录失败");
					
				}
			}else {
				ToastUtil.showTextToast(this, "登录失败");
			}
		}
	};
	
	ShareDialog shareDialog;
	LoginChecker shareHelper; 
	/**
	 * Holds the "from" intent extra. The value "widget" makes the back key and the back button
	 * start HomeActivity before this screen closes.
	 */
	String fromSource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		recipeId = this.getIntent().getStringExtra("id");
		shareDialog = new ShareDialog();
		shareHelper = new LoginChecker(this);
		
		fromSource = this.getIntent().getStringExtra("from");
		setContentView(R.layout.recipe_detail_port);

		scrollView = (ScrollView) findViewById(R.id.recipe_detail_port_scrollview);
		
		topImage = (ImageView) findViewById(R.id.recipe_detail_port_top_image);
		topImage.getLayoutParams().width = screenWidth;
		// The top image fills the screen width at a 4:3 ratio. For example, a screenWidth of 1080
		// gives a height of 810 px.
		topImage.getLayoutParams().height = (int) (screenWidth * 0.75F);

		userCoverImage = (ImageView) findViewById(R.id.recipe_detail_port_usercover);
		usernameText = (TextView) findViewById(R.id.recipe_detail_port_username);
		userLayout = (RelativeLayout) findViewById(R.id.recipe_detail_port_userlayout);
		userLayout.setBackgroundColor(Color.BLACK);
		// Alpha runs from 0 to 255, so 100 gives a see-through black strip behind the avatar and
		// name.
		userLayout.getBackground().setAlpha(100);
		followButton = (Button) findViewById(R.id.recipe_detail_port_follow_button);

		recipeTitle = (TextView) findViewById(R.id.recipe_detail_port_title);
		descrText = (TextView) findViewById(R.id.recipe_detail_port_descr);

		toolsLayout = (LinearLayout) findViewById(R.id.recipe_detail_port_tools_layout);
		materialLayout = (LinearLayout) findViewById(R.id.recipe_detail_port_material_layout);
		stepsLayout = (LinearLayout) findViewById(R.id.recipe_detail_port_steps_layout);
		tipsLayout = (LinearLayout) findViewById(R.id.recipe_detail_port_tips_layout);
		tipsText = (TextView) findViewById(R.id.recipe_detail_port_tips_text);

		allCommentLayout = (LinearLayout) findViewById(R.id.recipe_detail_port_all_comment_layout);
		allCommentText = (TextView) findViewById(R.id.recipe_detail_port_all_comment);

		bottomMenu = (LinearLayout) findViewById(R.id.recipe_detail_port_bottom_menu);
		bottomMenu.setBackgroundColor(Color.BLACK);
		bottomMenu.getBackground().setAlpha(127);
		bannerView = findViewById(R.id.recipe_detail_port_banner);
		backButton = (ImageView) findViewById(R.id.base_banner_back);
		bannerTitle = (TextView) findViewById(R.id.base_banner_title);
		bannerTitle.setText("详情");
		finishButton = (Button) findViewById(R.id.base_banner_finish);
		// The banner's finish button is reused as an icon-only button. Clicking it opens the
		// landscape view.
		finishButton.setText("");
		finishButton.setBackgroundResource(R.drawable.pai_recipe_land_icon);

		likeLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_like_layout);
		opinionLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_opinion_layout);
		collectLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_collect_layout);
		shareLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_share_layout);
		
		likeImage = (ImageView) findViewById(R.id.pai_recipe_detail_page_like_image);
		collectImage = (ImageView) findViewById(R.id.pai_recipe_detail_page_collect_image);
		
		likeCountText =(TextView) findViewById(R.id.pai_recipe_detail_like);
		opinionCountText = (TextView) findViewById(R.id.pai_recipe_detail_opninion);
		collectCountText = (TextView) findViewById(R.id.pai_recipe_detail_collect);
		likeLabel = (TextView) findViewById(R.id.pai_recipe_detail_page_like_text);
		collectLabel = (TextView) findViewById(R.id.pai_recipe_detail_page_collect_text);

		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		userCoverImage.setOnClickListener(this);
		followButton.setOnClickListener(this);
		allCommentLayout.setOnClickListener(this);

		loadDetail();

		scrollView.setOnTouchListener(this);

	}
	//滑动监听的起始位置
	int scrollStartY;
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrollStartY = scrollView.getScrollY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A positive subY means the view scrolled back toward the top. For example, a start of
			// 500 and an end of 350 give 150, which is more than 100, so the bars are shown. Moves
			// of 11 to 100 px in either direction change nothing.
			int subY = scrollStartY - scrollView.getScrollY();
			// A tap toggles the bars; a long scroll hides or shows them by direction
			if (Math.abs(subY) <= 10) {
				// The decision rests on bottomMenu's visibility alone, and the banner is animated
				// to match it.
				if (bottomMenu != null && bottomMenu.getVisibility() == View.GONE) {
					showBars();
				}else if(bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE){
					hideBars();
				}
			} else {
				if (subY < -100) {
					if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
						hideBars();
					}
				} else if (subY > 100) {
					if (bottomMenu != null && bottomMenu.getVisibility() == View.GONE) {
						showBars();
					}
				}
			}

		}

		// Returning false leaves the event to the ScrollView, so it still scrolls normally.
		return false;
	}

	private String buildDetailUrl() {
		// The same id, type and sid trio is also used by voteRecipe. The sid is null when nobody
		// is logged in.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", recipeId);
		params.put("type", "recipe");
		params.put("sid", app.userInfo.getSid());
		return ApiClient.buildUrl(RecipeDetailPortActivity.this,
				"?ac=osrecipe&op=findone", params);
	}

	/** The detail's URL, as the landscape screen gives it. */
	public final String requestDetailData() {
		// Delegates to buildDetailUrl, so both return the same URL for the current recipeId and
		// session.
		return buildDetailUrl();
	}

	/**
	 * Opens the comment list with the recipe's id, type and name. The new screen slides up from
	 * the bottom while this one stays still.
	 */
	private void openComments() {
		Intent intent = new Intent(RecipeDetailPortActivity.this,
				PaiRecipeCommentActivity.class);
		intent.putExtra("id", recipeId);
		intent.putExtra("type", recipeInfo.getType());
		intent.putExtra("title", recipeInfo.getName());
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in_bottom_up_anim, R.anim.activity_none_anim);
	}

	
	/**
	 * Slides the banner up by its own height and the bottom menu down by its own height over 150
	 * ms. Only the banner's animation carries a listener.
	 */
	private void hideBars() {
		TranslateAnimation topAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		TranslateAnimation bottomAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		
		// Both views are made VISIBLE so the slide can be seen. This method never sets them GONE
		// itself, though onTouch checks for GONE.
		bannerView.setVisibility(View.VISIBLE);
		bottomMenu.setVisibility(View.VISIBLE);
		// Clearing any running animation first means a quick second toggle restarts from its start
		// values instead of stacking on the first.
		bannerView.clearAnimation();
		bottomMenu.clearAnimation();
		topAnim.setDuration(150);
		topAnim.setInterpolator(new AccelerateInterpolator());
		bottomAnim.setDuration(150);
		bottomAnim.setInterpolator(new AccelerateInterpolator());
		topAnim.setAnimationListener(new HideBarsAnimationListener(this));
		bannerView.startAnimation(topAnim);
		bottomMenu.startAnimation(bottomAnim);
	}

	/**
	 * The reverse of hideBars: both bars start offset by their full height (-1 for the banner, +1
	 * for the menu) and slide back to 0. No listener is attached.
	 */
	private void showBars() {
		TranslateAnimation topAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0.0f);
		TranslateAnimation bottomAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0.0f);
		
		bannerView.setVisibility(View.VISIBLE);
		bottomMenu.setVisibility(View.VISIBLE);
		bannerView.clearAnimation();
		bottomMenu.clearAnimation();
		topAnim.setDuration(150);
		topAnim.setInterpolator(new AccelerateInterpolator());
		bottomAnim.setDuration(150);
		bottomAnim.setInterpolator(new AccelerateInterpolator());
		bannerView.startAnimation(topAnim);
		bottomMenu.startAnimation(bottomAnim);
	}

	protected final void loadDetail() {
		requestDetailData();
		String url = buildDetailUrl();

		// The response goes to DetailLoadCallback, which receives this activity.
		ApiClient.get(getApplicationContext(), url, true,
				new DetailLoadCallback(this));

	}

	/**
	 * Every call appends new rows to toolsLayout, materialLayout and stepsLayout and removes none,
	 * so the method is meant to run once per screen.
	 */
	protected final void bindDetail() {

		bannerTitle.setText(recipeInfo.getName());
		
		// Only the exact string "1" counts as liked. Any other value, null included, shows the
		// plain icon. The favourite flag below follows the same rule.
		if ("1".equals(recipeInfo.getIsLike()))
			likeImage.setImageResource(R.drawable.detail_liked_icon);
		else 
			likeImage.setImageResource(R.drawable.detail_like_icon);

		if ("1".equals(recipeInfo.getIsFav()))
			collectImage.setImageResource(R.drawable.detail_faved_icon);
		else
			collectImage.setImageResource(R.drawable.detail_fav_icon);

		int state = 0;
		try {
			// A state that is null or not a number throws, and state stays 0, so the share entry
			// stays visible. Only a negative state hides it, and INVISIBLE keeps its space in the
			// menu.
			state = Integer.valueOf(recipeInfo.getState());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (state < 0) {
			shareLayout.setVisibility(View.INVISIBLE);
		}else {
			shareLayout.setVisibility(View.VISIBLE);
		}

		topImage.setOnClickListener(new CoverClickListener(RecipeDetailPortActivity.this));

		ImageLoader.display(topImage, recipeInfo.getCover(),R.drawable.pic_loading_icon);

		ImageLoader.displayWithCallback(userCoverImage, recipeInfo.getAvatar(),R.drawable.corner_avatar,new AvatarLoadListener(RecipeDetailPortActivity.this));
		usernameText.setText(recipeInfo.getUsername());

		// An empty count string is shown as "0".
		likeCountText.setText(recipeInfo.getSupportnum().equals("") ? "0" : recipeInfo.getSupportnum());
		opinionCountText.setText(recipeInfo.getReplynum().equals("") ? "0" : recipeInfo.getReplynum());
		collectCountText.setText(recipeInfo.getCollnum().equals("") ? "0" : recipeInfo.getCollnum());
		
		String replyNum = recipeInfo.getReplynum().equals("") ? "0" : recipeInfo.getReplynum();
		SpannableString spannableString = new SpannableString(replyNum + " ");
		// The span covers the trailing space as well. For a reply count of "12", it styles all 3
		// characters of "12 ".
		spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, (replyNum + " ").length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		allCommentText.setText(spannableString);
		
		
		
		// The author of the recipe gets no follow button on their own recipe.
		if(recipeInfo.getUid().equals(app.userInfo.getuId()))
		{
			followButton.setVisibility(View.GONE);
		}else
		{
			followButton.setVisibility(View.VISIBLE);
			
		// The three known follow states are "1" followed, "0" not followed and "2" mutual. Any
		// other value leaves the button's text and colours untouched.
		if ("1".equals(recipeInfo.getIsFollow())) {
			followButton.setText("已关注");
			followButton.setTextColor(Color.parseColor("#555555"));
			followButton.setBackgroundResource(R.drawable.btn_gray);
		} else if ("0".equals(recipeInfo.getIsFollow())) {
			followButton.setText("加关注");
			followButton.setTextColor(Color.parseColor("#ffffff"));
			followButton.setBackgroundResource(R.drawable.btn_user_zone_red);
		}else if ("2".equals(recipeInfo.getIsFollow())) {
			followButton.setText("相互关注");
			followButton.setTextColor(Color.parseColor("#555555"));
			followButton.setBackgroundResource(R.drawable.btn_gray);
		}

		}

		recipeTitle.setText(recipeInfo.getName());

		// A missing or empty mood hides the description. Otherwise the text is set, and the
		// visibility is left as the layout has it.
		if (recipeInfo.getMood() == null || recipeInfo.getMood().equals(""))
			descrText.setVisibility(View.GONE);
		else 
			descrText.setText(recipeInfo.getMood());

		// The tools block is hidden only when all five fields are empty. Otherwise all three rows
		// are always built, and each label is printed even when its value is empty.
		if (recipeInfo.getCuisine().equals("")
				&& recipeInfo.getTechnics().equals("")
				&& recipeInfo.getCookers().equals("")
				&& recipeInfo.getLevel().equals("")
				&& recipeInfo.getDuring().equals("")) {
			toolsLayout.setVisibility(View.GONE);
		} else {
			
			toolsLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < 3; i++) {
				View view = getLayoutInflater().inflate(R.layout.recipe_detail_port_ancillary_item, null);
				TextView text1 = (TextView) view.findViewById(R.id.recipe_detail_port_ancillary_item_text1);
				TextView text2 = (TextView) view.findViewById(R.id.recipe_detail_port_ancillary_item_text2);

				// Each column is half of the width left after 20dp padding on both sides. For
				// example, screenWidth 1080 at 3x density gives (1080 - 60*2) / 2 = 480 px.
				text1.getLayoutParams().width = text2.getLayoutParams().width = (screenWidth - BitmapUtils.dip2px(RecipeDetailPortActivity.this, 20) * 2) / 2;

				// Row 0 holds taste and method, row 1 holds cookware and difficulty, and row 2
				// holds only the time, so its second column stays blank.
				if (i == 0) {
					text1.setText("口味: " + recipeInfo.getCuisine());
					text2.setText("做法: " + recipeInfo.getTechnics());
				} else if (i == 1) {
					text1.setText("厨具: " + recipeInfo.getCookers());
					text2.setText("难度: " + recipeInfo.getLevel());
				} else if (i == 2) {
					text1.setText("时间: " + recipeInfo.getDuring());
				}

				toolsLayout.addView(view);
			}

		}

		// Ingredients are laid out two per row. For 5 ingredients, i takes 0, 2 and 4, giving
		// three rows, and the last row fills only text1.
		int mlist = recipeInfo.getIngredient().size();
		for (int i = 0; i < mlist; i += 2) {
			View view = getLayoutInflater().inflate(R.layout.recipe_detail_port_ancillary_item, null);
			TextView text1 = (TextView) view.findViewById(R.id.recipe_detail_port_ancillary_item_text1);
			TextView text2 = (TextView) view.findViewById(R.id.recipe_detail_port_ancillary_item_text2);
			
			text1.getLayoutParams().width = text2.getLayoutParams().width = (screenWidth - BitmapUtils.dip2px(RecipeDetailPortActivity.this, 20) * 2) / 2;

			if (i < mlist) {
				// Each ingredient is a map read by its "name" and "quantity" keys.
				text1.setText(recipeInfo.getIngredient().get(i).get("name") + ": "+ recipeInfo.getIngredient().get(i).get("quantity"));
			}

			if (i + 1 < mlist) {
				text2.setText(recipeInfo.getIngredient().get(i + 1).get("name") + ": " + recipeInfo.getIngredient().get(i + 1).get("quantity"));
			}

			materialLayout.addView(view);
		}

		int stepCount = recipeInfo.getSteps().size();
		for (int i = 0; i < stepCount; i++) {
			View view = getLayoutInflater().inflate(R.layout.recipe_detail_port_step_item, null);
			// The row carries its step index as a tag. The image is tagged only for "pic" steps,
			// which are the only steps whose image is shown.
			view.setTag(i);
			ImageView stepImage = (ImageView) view.findViewById(R.id.recipe_detail_port_step_item_image);
			TextView stepDescr = (TextView) view.findViewById(R.id.recipe_detail_port_step_item_descr);
			TextView stepNum = (TextView) view.findViewById(R.id.recipe_detail_port_step_item_step_num);

			if ("pic".equals((recipeInfo.getSteps().get(i).get("type")))) {
				stepImage.setVisibility(View.VISIBLE);
				ImageLoader.display(stepImage, recipeInfo.getSteps().get(i).get("pic"),R.drawable.pic_loading_icon);
				stepImage.setTag(i);
			} else {
				stepImage.setVisibility(View.GONE);
			}

			stepDescr.setText(recipeInfo.getSteps().get(i).get("text"));
			// Steps are numbered from 1 for display, so index 0 shows as "1 ".
			SpannableString sss = new SpannableString((i + 1) + " ");
			sss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ((i + 1) + " ").length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			stepNum.setText(sss);

			// Both listeners get the activity. The row and its image each get their own listener
			// type.
			view.setOnClickListener(new StepClickListener(RecipeDetailPortActivity.this));
			stepImage.setOnClickListener(new StepImageClickListener2(RecipeDetailPortActivity.this));

			stepsLayout.addView(view);
		}

		// Empty tips hide the section. Otherwise any HTML is stripped before display.
		if (recipeInfo.getTips().equals("")) {
			tipsLayout.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsText.setText(StringUtil.removeHtml(recipeInfo.getTips()));
		}

	}

	protected final void voteRecipe() {
		// The progress dialog opens before the POST. Closing it is left to VoteCallback.
		ProgressDialogUtils.showProgressDialog(this);
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("id", recipeId);
		params.put("type","recipe");
		params.put("sid", app.userInfo.getSid());
		ApiClient.post(getApplicationContext(),
				"?ac=osrecipe&op=toupiao", params, false,
				new VoteCallback(this));

	}

	protected final void toggleFavorite() {
		ProgressDialogUtils.showProgressDialog(this);
		int isfav = 0;
		// The check flag sends 2 when the recipe is already a favourite ("1"), and 1 for any other
		// value, so one method both adds and removes the favourite.
		if (recipeInfo.getIsFav().equals("1")) {
			isfav = 2;
		} else {
			isfav = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", app.userInfo.getSid());
		params.put("id", recipeId);
		params.put("type", "recipe");
		params.put("check", isfav + "");
		ApiClient.post(getApplicationContext(),
						"?ac=osrecipe&op=fav", params, false,
						new FavoriteCallback(this));
	}

	protected final void toggleFollow(final Button button) {
		
		// The method checks the session itself, so it is guarded whichever path calls it.
		if (app.userInfo.getSid()==null) {
			shareHelper.showLoginDialog();
			return;
		}
		
		int followInt;
		try {
			// A null or non-numeric follow state throws NumberFormatException and is treated as 0,
			// which means "add".
			followInt = Integer.valueOf(recipeInfo.getIsFollow());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			followInt = 0;
		}
		String op = "";
		// 0 leads to add, 1 or 2 to delete, and any other number to a toast with no request.
		if (followInt == 0) {
			op = "add";
		} else if (followInt == 2 || followInt == 1) {
			op = "delete";
		} else {
			ToastUtil.showTextToast(RecipeDetailPortActivity.this, "网络异常，请稍后再试!");
			return;
		}

		// The dialog opens only after op is settled, so the early returns above never leave a
		// dialog open.
		ProgressDialogUtils.showProgressDialog(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", op);
		params.put("sid", app.userInfo.getSid());
		// fid is the recipe author's uid. FollowCallback gets the state from before the request
		// and the button, to update it.
		params.put("fid", recipeInfo.getUid());
		ApiClient.post(getApplicationContext(), "?ac=follow",
						params, false, new FollowCallback(this, followInt, button));
	}

	public final HashMap<String, String> buildShareParams() {

		HashMap<String, String> params = new HashMap<String, String>();
		String recipeUrl = "http://home.recipes.example/wap.php?ac=recipe&id=" + recipeId + "#utm_source=app_recipes_android";
		String content = "#好味厨房# 【" + recipeInfo.getName() + "】 好东西要与大家一起分享，吃货们快来围观～ By " + recipeInfo.getUsername()+ " " + recipeUrl + " @好味厨房";
		
		params.put("name", recipeInfo.getName());
		// nativeCover is the path ImageLoader reports for its cached copy of the cover image. The
		// remote URL is passed alongside as "cover".
		params.put("nativeCover", ImageLoader.getCachedPath(recipeInfo.getCover()));
		params.put("cover", recipeInfo.getCover());
		params.put("url", recipeUrl);
		params.put("content", content);
		params.put("type", "recipe");

		return params;

	}

	@Override
	public void onBackPressed() {
		// A launch from the widget first starts HomeActivity, so going back leads to the home
		// screen and not out of the app.
		if (fromSource != null && fromSource.equals("widget")) {
			Intent intent = new Intent(RecipeDetailPortActivity.this,HomeActivity.class);
			startActivity(intent);
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		
		// Every click is tracked against the detail URL before dispatch, including clicks that
		// then stop at the login check.
		EventTracker.track(RecipeDetailPortActivity.this,buildDetailUrl());
	
		switch (v.getId()) {
		case R.id.base_banner_back:
			
			if (fromSource != null && fromSource.equals("widget")) {
				Intent intent = new Intent(RecipeDetailPortActivity.this,HomeActivity.class);
				startActivity(intent);
			}
			
			
			finish();
			break;

		case R.id.base_banner_finish:
			
			// The landscape screen is given recipeInfo itself as an extra. This screen is not
			// finished, so returning from landscape lands back here.
			Intent intent = new Intent(RecipeDetailPortActivity.this,RecipeDetailLandActivity.class);
			intent.putExtra("id", recipeId);
			intent.putExtra("type", recipeInfo.getType());
			intent.putExtra("detailInfo", recipeInfo);
			startActivity(intent);
			
			break;
		case R.id.pai_recipe_detail_like_layout:
			
			// The like, comment-count, favourite, share, avatar and follow entries all open the
			// login dialog when there is no sid. The all-comments layout below opens comments
			// without this check.
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			
			voteRecipe();
			break;
		case R.id.pai_recipe_detail_opinion_layout:
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			openComments();
			break;
		case R.id.pai_recipe_detail_collect_layout:
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			toggleFavorite();
			break;
		case R.id.pai_recipe_detail_share_layout:
			
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			
			// The five share targets are passed in this fixed order together with the tapped view,
			// and ShareItemClickListener handles the chosen item.
			shareDialog.show(RecipeDetailPortActivity.this, new String[] { "新浪微博", "QQ空间","腾讯微博","微信", "朋友圈"}, new ShareItemClickListener(RecipeDetailPortActivity.this),  v);
			
			break;

		case R.id.recipe_detail_port_usercover:
			
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			
			Intent userIntent = new Intent(RecipeDetailPortActivity.this,UserZoneActivity.class);
			userIntent.putExtra("uid", recipeInfo.getUid());
			startActivity(userIntent);
			break;
		case R.id.recipe_detail_port_follow_button:
			
			if (app.userInfo.getSid()==null) {
				shareHelper.showLoginDialog();
				return;
			}
			
			toggleFollow((Button) v);
			break;
		case R.id.recipe_detail_port_all_comment_layout:
			openComments();
			break;

		default:
			break;
		}
	}

}
