/*
 * Shows one recipe's details in a horizontally paged container. The detail page comes first, then
 * one page per cooking step, then a final page with a comment button. onCreate reads the id, type,
 * start index and an optional serialized detail from the intent. If the detail is present, it
 * binds the page and builds the steps at once; otherwise it shows progress and starts an
 * asynchronous request whose callback receives this activity. The ingredient drawer is filled only
 * for the "recipe" type and is otherwise detached and nulled, and the back handler checks for
 * that.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.domain.PaiRecipeDetailInfo;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;
import com.jallafen.tianxiameishi.android.widget.MultiViewSlideGroup;
import com.jallafen.tianxiameishi.android.widget.PaiRecipeDetialPage;

import java.util.HashMap;

public class RecipeDetailLandActivity extends TempletActivity{
	
	com.jallafen.tianxiameishi.android.widget.MultiViewSlideGroup stepContainer;
	PaiRecipeDetailInfo detailInfo;
	PaiRecipeDetialPage detailPage;
	SlidingDrawer ingredientDrawer;
	ListView ingredientList; 
	RelativeLayout stepLayout;
	LoginChecker detailHelper;
	/**
	 * Page to start on, read from the "index" extra with a default of 0; at 0 the ingredient
	 * drawer starts hidden.
	 */
	int startIndex = 0;
	public String recipeId;
	public String recipeType;
	
    /*
     * 绑定菜谱详情数据
     */
	final void bindDetailPage(){
		detailPage.bindDetail(detailInfo);
	}
	
	/*
	 * 生成菜谱流程页面
	 */
	@SuppressWarnings("deprecation")
	final void addStepViews(){
		// Each step is a map read by key: "text" holds the description and "bigpic" the image URL.
		for(int i = 0; i < detailInfo.getSteps().size(); i++){
			View stepView = inflater.inflate(R.layout.pai_recipe_step_specific_item,null);
			TextView context = (TextView) stepView.findViewById(R.id.pai_reicpe_step_content);
			TextView stepIndex = (TextView) stepView.findViewById(R.id.pai_recipe_step_num_info);
			ImageView cover = (ImageView) stepView.findViewById(R.id.pai_recipe_step_cover);
			// Cover width is the screen width less 40dp on each side, and height keeps a 4:3
			// ratio; with a 1280px screen and dip2px returning 80, the cover is 1120 by 840.
			int coverWidth = screenWidth - BitmapUtils.dip2px(this, 40) * 2;
			cover.getLayoutParams().width = coverWidth;
			cover.getLayoutParams().height = (int)(coverWidth * 0.75f);
			context.setText(detailInfo.getSteps().get(i).get("text"));
			// Shows a one-based position over the step count, so the first of five steps reads
			// "1/5".
			stepIndex.setText((i + 1) + "/" + detailInfo.getSteps().size());
			// A null or empty image URL hides the cover, so the step shows text only.
			if(detailInfo.getSteps().get(i).get("bigpic") == null
					|| "".equals(detailInfo.getSteps().get(i).get("bigpic"))){
				cover.setVisibility(View.GONE);
			}else{
				ImageLoader.displayImage(cover, detailInfo.getSteps().get(i).get("bigpic"), R.drawable.pic_loading_icon);
				// Tags the cover with its zero-based step index, because the listener is built
				// without one and the view has to carry it.
				cover.setTag(i);
				cover.setOnClickListener(new StepImageClickListener(this));
			}
			stepContainer.addView(stepView,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		/*
		 * 为最后一页添加评论按钮
		 */
		View lastPageView = inflater.inflate(R.layout.detail_last_item_comment_layout, null);
		stepContainer.addView(lastPageView,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Button commentButton = (Button) lastPageView.findViewById(R.id.detail_last_item_comment_button);
		// The button label follows the intent's type, while the drawer below follows the loaded
		// detail's type.
		if("recipe".equals(recipeType))
			commentButton.setText("上传我做的这道菜");
		else
			commentButton.setText("说点什么");
		commentButton.setOnClickListener(new CommentButtonListener(this));
		
		if("recipe".equals(detailInfo.getType())){
			ingredientList = (ListView) ingredientDrawer.findViewById(R.id.pai_recipe_slidingdrawer_content);
			// Each ingredient map is bound by its "name" and "quantity" keys to the two text views
			// of a row.
			SimpleAdapter ingredientAdapter = new SimpleAdapter(this, detailInfo.getIngredient(),
					R.layout.pai_recipe_sildingdrawer_content_item, 
					new String[]{"name","quantity"},
					new int[] {R.id.pai_recipe_slidingdrawer_item_name,
							R.id.pai_recipe_slidingdrawer_item_quantity});
			ingredientList.setAdapter(ingredientAdapter);
		}else{
			// For other types the drawer is removed from its parent and set to null, so
			// onBackPressed has to test it for null.
			ingredientDrawer.setVisibility(View.GONE);
			((ViewGroup)ingredientDrawer.getParent()).removeView(ingredientDrawer);
			ingredientDrawer = null;
		}
		// Posting defers StepLayoutRunnable to a later turn of the UI thread, after all pages
		// above have been added.
		stepContainer.post(new StepLayoutRunnable(this));
	}
	
	
	/*
	 * 同步获取菜谱详细数据
	 */
	public final String requestDetailData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", recipeId);
		// Unlike the asynchronous load in onCreate, this sends a fixed "recipe" type rather than
		// the intent's type, and it returns the raw response string.
		params.put("type", "recipe");
		params.put("sid", app.userInfo.getSid());
		return ApiClient.requestSync(this,"?ac=osrecipe&op=findone",params);
	}
	
	public final RelativeLayout getStepLayout(){
		return stepLayout;
	}
	
	public final PaiRecipeDetailInfo getDetailInfo(){
		return detailInfo;
	}
	/*
	 * 生成分享所需的参数列表
	 */
	public final HashMap<String,String> buildShareParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://home.recipesite.example/wap.php?ac=recipe&id=" 
		+ recipeId
		+ "#utm_source=app_recipesite_android";
		// The share text embeds the recipe name, the author name and the same url with its
		// tracking fragment.
		String content = "#厨房日记# 【" +detailInfo.getName() + "】"
				+ " 好东西要与大家一起分享，吃货们快来围观～ By " + detailInfo.getUsername()
				+ " " + url
				+ " @厨房日记";
		params.put("name", detailInfo.getName());
		// nativeCover holds the cover's path in the image cache, next to the remote cover URL.
		params.put("nativeCover", ImageLoader.getCachedPath(detailInfo.getCover()));
		params.put("cover", detailInfo.getCover());
		params.put("url", url);
		params.put("content", content);
		params.put("type", "recipe");
		return params;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-OK result for request code 1 restores the index; the result code is passed
		// along, and the post defers the work to the UI thread queue.
		if(resultCode != RESULT_OK && requestCode == 1){
			stepContainer.post(new IndexRestoreRunnable(this, resultCode));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Order matters: a visible mood layout is hidden first, then an open drawer is closed, and
		// only after both does the activity go back.
		if(findViewById(R.id.pai_recipe_detail_mood_all_layout) != null){
			detailPage.hideWithAnimation();
		}else if(ingredientDrawer != null && ingredientDrawer.isOpened()){
			ingredientDrawer.close();
		}else{
			super.onBackPressed();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailHelper = new LoginChecker(this);
        setContentView(R.layout.pai_recipe_step_specific);
        stepContainer = ( com.jallafen.tianxiameishi.android.widget.MultiViewSlideGroup) findViewById(R.id.pai_recipe_step_multi_view);
        stepLayout = (RelativeLayout) findViewById(R.id.pai_recipe_detail_step_layout_id);
        
        Intent intent = getIntent();
		recipeId = intent.getStringExtra("id");
		recipeType = intent.getStringExtra("type");
		startIndex = intent.getIntExtra("index", 0);
		
		// The detail page is added before any step view, so it is the container's first page.
		detailPage = (PaiRecipeDetialPage) inflater.inflate(R.layout.pai_recipe_detail_page,null);
		stepContainer.addView(detailPage,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		/*
		 * 食材列表抽屉
		 */
		ingredientDrawer = (SlidingDrawer) findViewById(R.id.pai_recipe_slidingdrawer);
		// Starting on the detail page hides the drawer; any other start index leaves it visible.
		if(startIndex == 0){
			ingredientDrawer.setVisibility(View.GONE);
		}
		detailInfo = (PaiRecipeDetailInfo) getIntent().getSerializableExtra("detailInfo");
		/*
		 * 没有传入详情数据时重新拉取
		 */
		if(detailInfo == null){
			// An empty info object replaces null while the request is pending, so getDetailInfo
			// still returns an object.
			detailInfo = new PaiRecipeDetailInfo();
			showProgressView();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", recipeId);
			// This path sends the intent's type, not a fixed "recipe".
			params.put("type", recipeType);
			params.put("sid", app.userInfo.getSid());
			ApiClient.requestAsync(getApplicationContext(),
					"?ac=osrecipe&op=findone",
					params, true, new DetailLoadCallback(this));
		}
		/*
		 * 已传入详情数据，直接展示
		 */
		else{
			bindDetailPage();
			addStepViews();
			// A null or empty name falls back to the generic title.
			if(detailInfo.getName() != null && !detailInfo.getName().equals("")){
				setTitle(detailInfo.getName());
			} else {
				setTitle("详情");
			}
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
