/*
 * Plays a recipe's video in the Aliyun VOD player view and offers favorite and share actions.
 * start passes the recipe as the "info" extra; onCreate reads it, prepares the window and player,
 * and calls loadPlayAuth. That request fetches a video id and play credential, and setPlayAuth
 * hands them to the auto-playing player. The favorite state is kept in favView's selected flag.
 * Once the user has tapped favorite, finish reports that flag back to the caller as the "isfav"
 * extra. Pause, resume, stop and destroy are forwarded to the player, and onDestroy also
 * unregisters from EventBus.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.FavoriteDao;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.FavoriteCallback;
import com.valdadex.android.util.FavoriteHelper;
import com.valdadex.android.util.ShareHelper;
import com.valdadex.android.util.StringUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends MscBaseActivity {
    /**
     * Read from the "info" extra in onCreate. When it is missing, the activity finishes before any
     * view or player is set up.
     */
    private RecipeInfoModle recipe;

    /** 用到 RecipeInfoModle 中的 id、uid、subject、title、mainingredient、c640 及收藏状态 */
    public static boolean start(Activity context, RecipeInfoModle info) {
        // Returns false without launching when either argument is null. Otherwise the activity
        // starts for a result with request code 232, and finish fills that result only when
        // favChanged is set.
        if (context == null || info == null) return false;

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("info", info);

        context.startActivityForResult(intent, 232);
        return true;
    }

    private ShareHelper shareHelper;
    /** 是否在该页更改了收藏状态 */
    private boolean favChanged = false;
    /**
     * True while a favorite toggle request is in flight. It blocks further favorite taps until one
     * of the three callbacks clears it.
     */
    private boolean favPending = false;

    private AliyunVodPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipe = (RecipeInfoModle) getIntent().getSerializableExtra("info");
        if (recipe == null) {
            finish();
            return;
        }
        // Translucent status bar from API 19 on. It pairs with useImmersive() returning
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Registration comes after the recipe check, so the early-finish path returns before
        // subscribing.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_videoplayer);
        // Applies the flags of the false branch, which lay content under the status bar and hide
        // it. onShareDismiss applies the same flags again after the share dialog closes.
        setFullscreen(false);

        favView = findViewById(R.id.activity_videoplayer_fav);
        favView.setOnClickListener(this);
        // The starting state comes from the recipe passed in. After a toggle succeeds, the state
        // is re-read from FavoriteDao instead.
        favView.setSelected(recipe.isFav());

        playerView = (AliyunVodPlayerView) findViewById(R.id.activity_videoplayer_player);
        playerView.setVisibility(View.VISIBLE);
        playerView.setTheme(AliyunVodPlayerView.Theme.Red);
        // With autoplay on, playback starts as soon as setPlayAuth supplies credentials. Nothing
        // else in this class calls a start method on the player.
        playerView.setAutoPlay(true);

        loadPlayAuth();
    }

    private View favView;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_videoplayer_share:
                if (recipe != null) {
                    showShareDialog();
                }
                break;

            case R.id.activity_videoplayer_fav:
                if (favPending) return;
                // A logged-out user is sent to login and favChanged stays unchanged, so that tap
                // alone produces no result on finish.
                if (!UserSession.isLogin()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                // This is set before the outcome is known. A failed or cancelled toggle therefore
                // still makes finish return a result, carrying whatever favView shows at that
                // time.
                favChanged = true;
                favPending = true;
                // The current selected flag tells the helper which state to toggle from.
                FavoriteHelper.toggleFavorite(activity, recipe.id, favView.isSelected(), recipe.getFirstTagName(),
                        new FavoriteCallback() {
                            @Override
                            public boolean onSuccess() {
                                favPending = false;
                                favView.setSelected(true);
                                // The final selection comes from the local favorites table for
                                // recipe.id, which overrides the true set on the line above.
                                favView.setSelected(FavoriteDao.isFavorite(recipe.id));
                                return false;
                            }

                            @Override
                            public boolean onFailure() {
                                favPending = false;
                                return super.onFailure();
                            }

                            @Override
                            public boolean onCancel() {
                                favPending = false;
                                return super.onCancel();
                            }
                        });
                break;
        }
    }


    @Override
    protected boolean useImmersive() {
        return false;
    }

    private void showShareDialog() {
        // The ShareHelper is built once and reused across openings. onEventBus clears it on a
        // login change, so the owner check below runs again with the new uid.
        if (recipe == null) return;
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
            shareHelper.setMiniProgramPath("pages/recipe_info/recipe_info?id=" + recipe.id);

            // 当前用户视频的操作：修改菜谱
            if (UserSession.getUid().equals(recipe.uid)) {
                // The single extra item sits at index 0, which is the only case onShareItemClick
                // handles.
                shareHelper.setExtraItems(new String[]{"修改菜谱"}, new int[]{R.drawable.share_edit_icon}, index -> onShareItemClick(index));
            }
        }

        // Shares subject as the title, mainingredient as the text and c640 as the image. The web
        // link carries recipe.id twice, once in the path and once as the last tracking parameter,
        // so id 42 appears in both places.
        shareHelper.show(activity,
                recipe.subject, recipe.mainingredient,
                recipe.c640, "https://m.recipes.example/recipe/" + recipe.id
                        + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=recipe&hmci=" + recipe.id, false,
                () -> onShareDismiss());
    }

    /**
     * Index 0 is the "修改菜谱" item, which is offered only to the recipe's owner. It opens the recipe
     * editor for this id and title.
     */
    private void onShareItemClick(int index) {
        switch (index) {
            case 0:
                PaiUpLoadActivity.launchRecipeEdit(activity, recipe.id, recipe.title);
                break;
        }
    }

    private void onShareDismiss() {
        setFullscreen(false);
    }

    /**
     * Posts the recipe id to "recipe_getPlayVideoVid". A reply missing either "aliyunvid" or
     * "playauth" is sent to the same onError as a failed request. That shows a reload view whose
     * retry calls this method again.
     */
    private void loadPlayAuth() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", recipe.id);
        ApiClient.request(activity, "recipe_getPlayVideoVid", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                String aliyunvid = null;
                String playauth = null;
                // If parsing yields null, both values stay null and the empty check below turns
                // this into an error.
                JSONObject json = JSONObject.parseObject(result);
                if (json != null) {
                    aliyunvid = json.getString("aliyunvid");
                    playauth = json.getString("playauth");
                }
                if (StringUtil.isEmpty(aliyunvid) || StringUtil.isEmpty(playauth)) {
                    onError("获取视频信息失败！", 0);
                    return;
                }

                setPlayAuth(aliyunvid, playauth);
            }


            @Override
            public void onError(String message, int errorCode) {
                // The message and code are not shown; the only way forward is the reload action,
                // which repeats the whole request.
                showReload(v -> loadPlayAuth());
            }
        });
    }

    /**
     * Builds the credential from the fetched id and playauth, with "LD" as the starting quality.
     * Setting it on the player is what starts playback, because autoplay was turned on in
     * onCreate.
     */
    private void setPlayAuth(String vid, String playauth) {
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();

        aliyunPlayAuthBuilder.setVid(vid);//设置视频id
        aliyunPlayAuthBuilder.setPlayAuth(playauth);//设置从点播服务器获取的播放凭证playAuth
        aliyunPlayAuthBuilder.setQuality("LD");//设置默认清晰度

        AliyunPlayAuth mPlayAuth = aliyunPlayAuthBuilder.build();
        playerView.setAuthInfo(mPlayAuth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait leaves a 100dp margin below the player, and landscape removes it so the player
        // can use the full height. Other orientation values leave the margin as it is.
        if (newConfig.orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT) {
            setPlayerMargin(true);
        } else if (newConfig.orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
            setPlayerMargin(false);
        }
    }

    private void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // 内容延伸到状态栏下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // 内容延伸到状态栏下并隐藏状态栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void setPlayerMargin(boolean margin) {
        RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        playerLayoutParams.bottomMargin = (margin ? DensityUtil.dp2px(activity, 100) : 0);
        playerView.setLayoutParams(playerLayoutParams);
        playerView.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check matters because onCreate can finish before playerView is assigned, and
        // the lifecycle callbacks still run after that.
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.onStop();
        }
    }

    @Override
    public void finish() {
        // A result is set only when the user tapped favorite while logged in. The caller then
        // reads "isfav" from favView's current selection.
        if (favChanged) {
            Intent intent = new Intent();
            intent.putExtra("isfav", favView.isSelected());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if (messageEvent.isLoginChanged()) {
            // 登录过后重置
            shareHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (playerView != null) {
            // The player is stopped before it is destroyed, and both calls happen before
            // super.onDestroy.
            playerView.onStop();
            playerView.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any OK result for request code 3012 marks the recipe as favorited in the view only. It
        // does not set favChanged, so finish will not report this change.
        if (requestCode == 3012) {
            favView.setSelected(true);
        }
    }

}
