/*
 * Shows a scrolling detail page for a recipe or photo post, fills its views from detail data and
 * turns taps into server requests. onFinishInflate finds the child views and wires their clicks,
 * so it must run before bindDetail. bindDetail shows the title, author, counts, and the like,
 * favourite and follow states. onClick first records an event, then asks for login when there is
 * no session id. Otherwise it dispatches to vote, toggleFavorite or toggleFollow, which post to
 * ApiClient with a callback holding this page, or it opens the comments or the share dialog.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.PaiRecipeCommentActivity;
import com.jallafen.tianxiameishi.android.activity.RecipeDetailLandActivity;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.domain.PaiRecipeDetailInfo;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/**
 * 图文食谱
 * */
public class PaiRecipeDetialPage extends ScrollView implements View.OnClickListener {
	
	/**
	 * Display size, read once at construction; the width sizes the content box in onFinishInflate.
	 */
	int screenWidth,screenHeight;
	RecipeDetailLandActivity activity;
	MyApplication app;
	View pageView;
	RelativeLayout detailContent;
	RelativeLayout userLayout;
	ImageView coverImage;
	ImageView typeImage;
	TextView titleText;
	ImageView userAvatar;
	TextView userNameText;
	TextView moodText;
	TextView timeText;
	TextView opinionCountText;
	TextView collectCountText;
	TextView likeCountText;
	TextView followButton;
	TextView moodAllText;
	LinearLayout opinionLayout,collectLayout,likeLayout,shareLayout;
	ImageView likeImage,collectImage;
	boolean followPending = false;
	ShareDialog shareHelper;
	LoginChecker loginPrompter;
	
	public PaiRecipeDetialPage(Context context) {
        this(context,null);
    }
	
	public PaiRecipeDetialPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public PaiRecipeDetialPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // The cast binds this page to RecipeDetailLandActivity, whose detail info supplies the id,
        // type, author and follow state read by the methods below.
        activity = (RecipeDetailLandActivity) context;
		app = (MyApplication) activity.getApplication();
		shareHelper = new ShareDialog();
		// Shows the login dialog when a click arrives without a session id.
		loginPrompter = new LoginChecker(activity);
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
	}
	
	/**
	 * 参数：id-食谱id,  type-详情类型
	 */
	final void vote(final String id, final String type){
		
		// The dialog is shown before the request is posted; the vote callback receives this page
		// along with the same id and type.
		activity.showProgressDialog();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id); //食谱id
		params.put("type", type); //详情类型 
		params.put("sid",app.userInfo.getSid());
		
		ApiClient.post(activity.getApplicationContext(), "?ac=osrecipe&op=toupiao", params, false, new PaiRecipeVoteCallback(this,id,type));
	}
	
	
	/**
	 * 
	 * 关注
	 * 
	 * */
	
	final void toggleFollow(){
		
		// A missing or non-numeric follow value fails to parse and leaves the state at 0, which
		// counts as not followed.
		int isFollowState=0;
		String isfollow =activity.getDetailInfo().getIsFollow();
		try{
			isFollowState  =Integer.valueOf(isfollow);
		}catch(NumberFormatException ex){
			ex.printStackTrace();
		}
		
		String op="";
		// 0 sends add, and 1 or 2 send delete. Any other number shows a network-error toast and
		// returns before the dialog or any request.
		switch(isFollowState){
		case 0:
			op = "add";
			break;
		case 1:
		case 2:
			op    = "delete";
			break;
		default:
			ToastUtil.showTextToast(activity, "网络异常，请稍后再试!");
			return;
		}
		
		activity.showProgressDialog();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", op);
		params.put("sid", app.userInfo.getSid());
		params.put("fid", activity.getDetailInfo().getUid());
		
		// The callback gets the state from before the request, so it knows which way the toggle
		// went.
		ApiClient.post(activity.getApplicationContext(), "?ac=follow", params, false,  new PaiRecipeFollowCallback(this,isFollowState));
		
	}
	
	
	/***
	 * 收藏
	 * 
	 */
	final void toggleFavorite(String  id,String type){
		
		activity.showProgressDialog();
		//1代表收藏；2代表取消收藏
		int check = activity.getDetailInfo().getIsFav().equals("1")?2:1;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", app.userInfo.getSid());
		params.put("id", id); 
		params.put("type", type); 
		params.put("check", String.valueOf(check));
		
		ApiClient.post(activity.getApplicationContext(), "?ac=osrecipe&op=fav", params, false,
				new PaiRecipeFavCallback(this,id,type));
	}

	public final void hideWithAnimation(){
		
		// Does nothing while pageView is null.
		if(pageView != null){
			// Shrinks the page to nothing around the centre of the parent over 500 ms;
			// setFillAfter keeps the shrunken state after the animation ends.
			ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_PARENT,0.5f, Animation.RELATIVE_TO_PARENT,0.5f);
			scale.setFillAfter(true);
			scale.setDuration(500);
			pageView.startAnimation(scale);
			scale.setAnimationListener(new PaiRecipeHideAnimationListener(this));
			
		}
		
	}
	
	public final void bindDetail(PaiRecipeDetailInfo detailInfo) {
		
		// The type tag, author id and follow state come from the activity's detail info, while the
		// other fields come from the argument.
		String uid = activity.getDetailInfo().getUid();
		String type = activity.getDetailInfo().getType();
		// Only "recipe" and "pai" set a tag; any other type leaves the tag image as it was.
		if(type.equals("recipe")){
			typeImage.setImageResource(R.drawable.detail_recipe_tag);
		}else if(type.equals("pai")){
			typeImage.setImageResource(R.drawable.detail_pai_tag);
		}
		
		// The like and favourite icons show their active state only for the exact string "1".
		if("1".equals(detailInfo.getIsLike())){
			likeImage.setImageResource(R.drawable.detail_liked_icon);
		}else {
			likeImage.setImageResource(R.drawable.detail_like_icon);
		}
		
		if("1".equals(detailInfo.getIsFav())){
			collectImage.setImageResource(R.drawable.detail_faved_icon);
		}else {
			collectImage.setImageResource(R.drawable.detail_fav_icon);
		}
		
		titleText.setText(detailInfo.getName());
		
		ImageLoader.display(userAvatar,detailInfo.getAvatar(),R.drawable.avatar);
		ImageLoader.display(coverImage,detailInfo.getCover(),R.drawable.pic_loading_icon);
		userNameText.setText(detailInfo.getUsername());
		// An empty mood falls back to the title.
		moodText.setText("".equals(detailInfo.getMood())?detailInfo.getName():detailInfo.getMood());
		timeText.setText(detailInfo.getTime());
		opinionCountText.setText(detailInfo.getReplynum());
		collectCountText.setText(detailInfo.getCollnum());
		likeCountText.setText(detailInfo.getSupportnum());

		int  isFollowState = 0;
		String isfollow=activity.getDetailInfo().getIsFollow();
		try{
			isFollowState  =Integer.valueOf(isfollow);
		}catch(NumberFormatException ex){
			ex.printStackTrace();
		}
		// The follow button is hidden on the user's own post. Otherwise state 0 shows the red add
		// style, and any other value shows the grey followed style.
		if(uid != null && uid.equals(app.userInfo.getuId())){
			followButton.setVisibility(View.INVISIBLE);
		}else if(isFollowState == 0){
			followButton.setText("加关注");
			followButton.setTextColor(Color.parseColor("#ffffff"));
			followButton.setBackgroundResource(R.drawable.btn_user_zone_red);
		}else{
			followButton.setText("已关注");
			followButton.setTextColor(Color.parseColor("#555555"));
			followButton.setBackgroundResource(R.drawable.btn_gray);
		}
		// The cover click listener is replaced on each bind.
		coverImage.setOnClickListener(new PaiRecipeCoverClickListener(this));
	  }
	
	@Override
	public void onClick(View v) {
		
		//添加统计
		EventTracker.onEvent(activity,activity.requestDetailData());
		
		// Every click is tracked first, even without a session; with no session id, only the login
		// dialog is shown.
		if(app.userInfo.getSid() == null){
			loginPrompter.showLoginDialog();
		}else {
			
		// Only the comment case uses this intent.
		Intent lanchIntent = new Intent();
		
		String id = activity.getDetailInfo().getId();
		String type = activity.getDetailInfo().getType();
		String title = activity.getDetailInfo().getName();
		
		switch (v.getId()) {
		case R.id.pai_recipe_detail_like_layout:
			vote(id, type);
			break;
		case R.id.pai_recipe_detail_collect_layout:
			toggleFavorite(id, type);
			break;
		case R.id.pai_recipe_detail_opinion_layout:
			// Opens the comment screen with the id, type and title as extras, sliding in from the
			// bottom.
			lanchIntent.setClass(activity, PaiRecipeCommentActivity.class);
			lanchIntent.putExtra("id", id);
			lanchIntent.putExtra("type", type);
			lanchIntent.putExtra("title", title);
			activity.startActivity(lanchIntent);
			activity.overridePendingTransition(R.anim.activity_in_bottom_up_anim,R.anim.activity_none_anim);
			break;
		case R.id.pai_recipe_detail_share_layout:
			// The share dialog lists five targets and receives the tapped view.
			shareHelper.show(
					activity,
					new String[]{"新浪微博","QQ空间","腾讯微博","微信","朋友圈"},
					new PaiRecipeShareClickListener(this), v);
			break;
		case R.id.pai_recipe_detail_follow:
			toggleFollow();
			break;
		default:
			break;
		}
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Runs after the XML children are inflated; until then every view field is null, so
		// bindDetail depends on this having run.
		detailContent = (RelativeLayout) findViewById(R.id.pai_recipe_detail_content_layout);
		userLayout = (RelativeLayout) findViewById(R.id.pai_recipe_detail_user_layout);
		coverImage = (ImageView) findViewById(R.id.pai_recipe_detail_cover);
		typeImage = (ImageView) findViewById(R.id.pai_recipe_detail_type);
		
		titleText = (TextView) findViewById(R.id.pai_recipe_detail_title);
		userAvatar = (ImageView) findViewById(R.id.pai_recipe_detail_user_cover);
		userNameText = (TextView) findViewById(R.id.pai_recipe_detail_user_name);
		moodText = (TextView) findViewById(R.id.pai_recipe_detail_mood);
		timeText = (TextView) findViewById(R.id.pai_recipe_detail_time);
		opinionCountText = (TextView) findViewById(R.id.pai_recipe_detail_opninion);
		collectCountText = (TextView) findViewById(R.id.pai_recipe_detail_collect);
		likeCountText = (TextView) findViewById(R.id.pai_recipe_detail_like);
		moodAllText = (TextView) findViewById(R.id.pai_recipe_detail_mood_all);
		opinionLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_opinion_layout);
		collectLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_collect_layout);
		likeLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_like_layout);
		shareLayout = (LinearLayout) findViewById(R.id.pai_recipe_detail_share_layout);
		followButton = (TextView) findViewById(R.id.pai_recipe_detail_follow);
		likeImage = (ImageView) findViewById(R.id.pai_recipe_detail_page_like_image);
		collectImage = (ImageView) findViewById(R.id.pai_recipe_detail_page_collect_image);
		opinionLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		followButton.setOnClickListener(this);
		
		// The content box spans the screen minus 8 dp on each side, at a 4:3 width-to-height
		// ratio. Example: a width of 1080 with 8 dp = 24 px gives 1032 wide and 1032 * 0.75 = 774
		// tall.
		detailContent.getLayoutParams().width = screenWidth - BitmapUtils.dip2px(activity,8)*2;
		detailContent.getLayoutParams().height = (int) ((screenWidth - BitmapUtils.dip2px(activity,8)*2)*0.75f);
		// Alpha 100 out of 255 makes the user bar's background partly transparent.
		userLayout.getBackground().setAlpha(100);
		((View)moodAllText.getParent()).setOnClickListener(new PaiRecipeMoodClickListener(this));
		userAvatar.setOnClickListener(new PaiRecipeAvatarClickListener(this));

	}
}
