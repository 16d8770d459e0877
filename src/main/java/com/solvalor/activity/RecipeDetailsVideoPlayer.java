/*
 * Plays the video of one recipe and lets the user share or favorite it. onCreate needs a
 * serialized RecipeDetailBean in the "info" extra and then calls loadVideoInfo. An aliyunvid in
 * the response marks the Aliyun path and sets up the player. That setup then fetches a play auth
 * and hands the vid and auth to the player. A youkuvid only sets isYouku. The lifecycle callbacks
 * forward to the player once it exists. Toggling the favorite sets favChanged so that finish
 * reports the final state back to the caller.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ItemCallback;

import java.util.HashMap;

/**
 * 菜谱详情页 视频播放器
 */
public class RecipeDetailsVideoPlayer extends BaseActivity {
	private BaseActivity		activity;
	private RecipeDetailBean	recipeDetail;
	/**
	 * Time in milliseconds of the last favorite action, used to throttle the collect button.
	 */
	private long				lastClickTime	= 0;
	private ThirdPlatformUtils	shareUtils;
	private View				collectView;
	/**
	 * Becomes true on the first collect click that passes the login and throttle checks, and stays
	 * true afterwards.
	 */
	private boolean				favChanged		= false;

	private boolean				isAliyun;
	private boolean				isYouku;

	private String				aliyunVid;
	private String				youkuVid;

	private AliyunVodPlayerView	player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recipeDetail = (RecipeDetailBean) getIntent().getSerializableExtra("info");
		if (recipeDetail == null) {
			this.finish();
			return;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			setContentView(R.layout.lay_recipe_detail_video);
			activity = this;
		}
		{ // 分享
			shareUtils = new ThirdPlatformUtils(getApplicationContext());
			shareUtils.setTongjiTip("菜谱_详情_分享_");
			shareUtils.set_wechatAppUrl("pages/recipe_info/recipe_info?id=" + recipeDetail.id);
			shareUtils.addReipeCard(activity, recipeDetail);
		}
		collectView = findViewById(R.id.lay_recipe_details_video_collect);
		collectView.setOnClickListener(this);
		// The button is selected only when isfav is exactly "1". A null value or any other value
		// leaves it unselected.
		collectView.setSelected(recipeDetail.isfav != null && recipeDetail.isfav.equals("1") ? true : false);

		loadVideoInfo();
	}

	private void loadVideoInfo() {
		CommentApi.getRecipeVideoInfo(activity, recipeDetail.id, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				// Any failure while reading the map, including a bad cast or a null, is reported
				// through onFailure(-101), which shows the same toast as a network failure.
				try {
					HashMap<String, String> result = (HashMap<String, String>) data;
					if (result == null || result.isEmpty()) {
						onFailure(-101);
						return;
					}
					// aliyunvid is checked first, so when both ids are present the Aliyun player
					// wins.
					if (!StringUtils.isEmpty(result.get("aliyunvid"))) {
						aliyunVid = result.get("aliyunvid");
						if (StringUtils.isEmpty(aliyunVid)) {
							onFailure(-101);
							return;
						}
						isAliyun = true;
						setupAliyunPlayer();
					} else if (!StringUtils.isEmpty(result.get("youkuvid"))) {
						youkuVid = result.get("youkuvid");
						if (StringUtils.isEmpty(youkuVid)) {
							onFailure(-101);
							return;
						}
						isYouku = true;
					} else {
						onFailure(-101);
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
					onFailure(-101);
				} catch (NullPointerException e) {
					e.printStackTrace();
					onFailure(-101);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(-101);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				UiUtils.showToast(activity, "获取视频信息失败");
			}
		});
	}

	private void setupAliyunPlayer() {
		player = (AliyunVodPlayerView) findViewById(R.id.lay_recipe_details_video_player_ali);
		player.setVisibility(View.VISIBLE);
		player.setTheme(AliyunVodPlayerView.Theme.Red);

		player.setAutoPlay(true);

		// player is assigned above before the auth request, because setPlayAuth uses player when
		// the request succeeds.
		loadPlayAuth();
	}

	private void setPlayAuth(String vid, String auth) {
		AliyunPlayAuth.AliyunPlayAuthBuilder mAliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
		mAliyunPlayAuthBuilder.setVid(vid);
		mAliyunPlayAuthBuilder.setPlayAuth(auth);
		// The auth always asks for the "LD" quality.
		mAliyunPlayAuthBuilder.setQuality("LD");
		AliyunPlayAuth aliyunPlayAuth = mAliyunPlayAuthBuilder.build();

		player.setAuthInfo(aliyunPlayAuth);
	}

	private void loadPlayAuth() {
		CommentApi.getVideoPlayAuth(activity, aliyunVid, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				setPlayAuth(aliyunVid, (String) data);
			}

			@Override
			public void onFailure(int statusCode) {
				UiUtils.showToast(activity, "获取凭证失败");
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait keeps the status bar, with layout-fullscreen only and 30 dp top and 80 dp
		// bottom margins. Landscape also sets FLAG_FULLSCREEN and removes both margins.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
			setFullscreenUi(true);
			updateMargins(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape
			setFullscreenUi(false);
			updateMargins(false);
		}
	}

	private void setFullscreenUi(boolean full) {
		// Does nothing unless the Aliyun path was chosen, so no window flags change before the
		// video info arrives.
		if (!isAliyun) {
			return;
		}
		if (full) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	private void updateMargins(boolean full) {
		if (isAliyun) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
			params.topMargin = full ? UiUtils.dip2px(activity, 30) : 0;
			params.bottomMargin = full ? UiUtils.dip2px(activity, 80) : 0;
			player.setLayoutParams(params);
			player.requestLayout();
		} else if (isYouku) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (player != null) {
			player.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (null != player) {
			player.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (null != player) {
			player.onStop();
		}
	}

	@Override
	public void finish() {
		// A result is set only after a collect toggle. It carries the button's current selected
		// state, not whether the request succeeded.
		if (favChanged) {
			Intent intent = new Intent();
			intent.putExtra("isfav", collectView.isSelected());
			setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}

	protected boolean initBanner() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			// The player is stopped before it is destroyed. Without a player, only the superclass
			// cleanup runs.
			player.onStop();
			player.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBannerBack() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_recipe_details_video_close:
			this.finish();
			break;
		case R.id.lay_recipe_details_video_share:
			if (recipeDetail != null) {
				String webUrl = "http://m.recipes.example/recipe/" + recipeDetail.id + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=recipe&hmci=" + recipeDetail.id;
				// The share title gets a fixed suffix. The summary is the main ingredient and the
				// image is c640.
				shareUtils.show_share_pop(activity, recipeDetail.title + "@示例厨房", recipeDetail.mainingredient, recipeDetail.c640, null, webUrl);
			}
			break;
		case R.id.lay_recipe_details_video_collect:
			// A guest is sent to LoginActivity, and favChanged and the button state are left
			// untouched.
			if (!UserSession.isLoggedIn()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			// Clicks within 3000 ms of the last favorite are refused. For example, with
			// lastClickTime = 10000 a click at 12000 gives 13000 > 12000, so the toast shows. Only
			// the favorite branch updates lastClickTime.
			if (lastClickTime + 3000 > System.currentTimeMillis()) {
				UiUtils.showToast(activity, "您点的太快了！");
				return;
			}
			favChanged = true;
			if (collectView.isSelected()) {
				// 取消收藏
				RecipeDetailActivity.removeFromCollect(activity, recipeDetail.id, new ItemCallback() {
					@Override
					public void onResult(String item) {
						collectView.setSelected(false);
					}
				});
			} else {
				// 收藏
				RecipeDetailActivity.favoriteRecipe(activity, recipeDetail.id);
				lastClickTime = System.currentTimeMillis();
				collectView.setSelected(true);
			}
			break;
		}
	}
}
