/*
 * Runs the app's launch screen. It asks for phone-state permission, then either forwards a link or
 * app action to its target screen, or shows an ad before opening MainActivity. Every timed step
 * goes through one Handler: 1 opens MainActivity and finishes, 2 wires the cover ad's clicks, 3
 * ticks the skip countdown, 4 reveals the SDK ad area, and 5 follows the location dialog's
 * dismissal. A server-supplied cover image is tried first. When there is no cover or its request
 * fails, a storage-then-location permission chain leads to a SplashAD. A delayed message 1 acts as
 * a fallback timeout that each step cancels or reschedules, and the resumed flag holds the final
 * jump until the activity is in the foreground.
 */
package com.solvalor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.Admagic_home;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class WelcomeActivity extends BaseActivity {

    /**
     * Set to this in onCreate; until then the handler treats null as not set up and drops
     * messages.
     */
    private BaseActivity activity;
    private TextView skipButton;
    private ImageView bannerImage, logoImage;
    private FrameLayout adContainer;
    private SplashAD splashAd;
    /**
     * Set when the user presses a button in the location dialog. Message 5 is ignored while it is
     * set, and onResume uses it to ask for location again after the settings screen.
     */
    private boolean skipAd = false;
    /**
     * True while in the foreground. enterMainIfReady also sets it while paused, to record a
     * pending jump that onResume then carries out.
     */
    public boolean resumed = false;
    /**
     * Seconds shown on the skip button for the cover ad: updateSkipCountdown shows 3, 2, 1 and
     * leaves once it reaches 0.
     */
    private int countdown = 3;
    /**
     * Parsed cover ad from the server; also handed to MainActivity when the banner or logo is
     * tapped.
     */
    private Admagic_home coverAd = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops every message once the activity is missing, finishing or flagged destroyed.
            // Delayed messages still queued after the jump to MainActivity therefore do nothing.
            if (null == activity || activity.isFinishing() || activity.destroyed)
                return;

            // Posted 500 ms after the location dialog closes. If no button was pressed, skipAd is
            // still false, so the SDK ad is abandoned and MainActivity opens.
            if (msg.what == 5) {
                if (skipAd)
                    return;

                // Removing first leaves a single jump queued, instead of this one plus an earlier
                // delayed fallback.
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessage(1);

                return;
            }

            if (msg.what == 4) {
                revealAdLayout();
                return;
            }

            if (msg.what == 3) {
                updateSkipCountdown();
                return;
            }

            if (msg.what == 2) {
                bindAdClicks();
                return;
            }

            // finish makes isFinishing true, so any message arriving after this jump is dropped by
            // the guard above.
            if (msg.what == 1) { // jump to main page
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                activity.finish();
                overridePendingTransition(R.anim.watch_activity_in_anim,
                        R.anim.watch_activity_out_anim);

                return;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the launch only brought an existing task to the front, the splash closes at once
        // instead of running its permission and ad flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        activity = this;

        setContentView(R.layout.lay_welcome);

        // The whole flow starts from this request. The answer returns through
        // onRequestPermissionsResult to onPhoneStateGranted or onPhoneStateDenied.
        MPermissions.requestPermissions(this, 1001, Manifest.permission.READ_PHONE_STATE);

    }

    @PermissionGrant(1001)
    public void onPhoneStateGranted() {

        // Links are tried first, then app actions. Each router returns 0 once it has started a
        // screen, so this activity just closes. Only when both return -1 does the splash run.
        if (0 == routeViewIntent()) {
            finish();
        } else if (0 == routeActionIntent()) {
            finish();
        } else {
            // Resets the tracker source to empty for a normal launch before the views are built.
            MSCApp.tracker.setSource("");
            initViews();
        }

    }

    @PermissionDenied(1001)
    public void onPhoneStateDenied() {

        // Shows the four phone-state tip entries. The first button opens the app settings and the
        // second finishes. The dismiss listener also finishes, and onResume has no retry for this
        // permission.
        DialogUtils.showDialog(this, PermissionUtils.phoneStateTips[0], PermissionUtils.phoneStateTips[1], PermissionUtils.phoneStateTips[2],
                PermissionUtils.phoneStateTips[3],
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        PermissionUtils.openSettings(activity);

                    }
                }, new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        finish();
                    }
                });
    }

    /**
     * Storage is the middle link of the chain started by revealAdLayout; the grant of the next
     * link, location, loads the SDK ad.
     */
    @PermissionGrant(1002)
    public void onStorageGranted() {

        // request location permission
        MPermissions.requestPermissions(this, 1003, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @PermissionDenied(1002)
    public void onStorageDenied() {

        // Same choices as the phone-state dialog: denying storage ends the launch rather than
        // skipping the ad.
        DialogUtils.showDialog(this, PermissionUtils.storageTips[0], PermissionUtils.storageTips[1], PermissionUtils.storageTips[2],
                PermissionUtils.storageTips[3],
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        PermissionUtils.openSettings(activity);

                    }
                }, new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        finish();
                    }
                });
    }

    @PermissionGrant(1003)
    public void onLocationGranted() {

        // load ad
        loadSplashAd();

    }

    @PermissionDenied(1003)
    public void onLocationDenied() {

        // Unlike the other two dialogs, a denial here does not close the app. Both buttons set
        // skipAd so that message 5 is ignored. The second button jumps straight to MainActivity,
        // and the first relies on onResume to ask again after the settings screen.
        DialogUtils.showDialog(this, PermissionUtils.locationTips[0], PermissionUtils.locationTips[1], PermissionUtils.locationTips[2],
                PermissionUtils.locationTips[3],
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        skipAd = true;
                        PermissionUtils.openSettings(activity);

                    }
                }, new DialogUtils.DialogClickListener() {

                    @Override
                    public void onClick() {

                        skipAd = true;
                        if (handler.hasMessages(1))
                            handler.removeMessages(1);
                        handler.sendEmptyMessage(1);

                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // If neither button was pressed, skipAd is still false when message 5 runs
                        // 500 ms later, and the flow opens MainActivity.
                        handler.sendEmptyMessageDelayed(5, 500);
                    }
                });

    }

    /**
     * Called only from onPhoneStateGranted, after neither router handled the launch.
     */
    private void initViews() {

        adContainer = (FrameLayout) findViewById(R.id.lay_welcome_tencent_ad_lay);
        bannerImage = (ImageView) findViewById(R.id.lay_welcome_banner);
        logoImage = (ImageView) findViewById(R.id.lay_welcome_logo);
        skipButton = (TextView) findViewById(R.id.lay_welcome_gohome);

        // The logo's height is five sixteenths of the screen width. For example, 1080 px wide
        // gives 1080*5/16 = 337 in integer math. The banner size and the ratio sent to the server
        // reuse this proportion.
        logoImage.getLayoutParams().height = screenWidth * 5 / 16;
        logoImage.requestLayout();

        // Fallback: if the ad info request has not answered within 1 s, message 1 opens
        // MainActivity. Later steps cancel or reschedule this message.
        handler.sendEmptyMessageDelayed(1, 1000);

        // load custom ad
        loadAdCover(null, false);

    }

    /**
     * Runtime permission requests exist only from Android M on. On older versions, storage and
     * location are skipped and the SDK ad loads straight away.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            MPermissions.requestPermissions(this, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else
            loadSplashAd();
    }

    /**
     * Reached after location is granted, or directly before M. With the pending fallback cleared,
     * the SDK callbacks alone decide when to leave: no ad opens MainActivity at once, and a
     * dismissed ad goes through enterMainIfReady. An exception while creating the ad also falls
     * back to MainActivity.
     */
    private void loadSplashAd() {

        try {
            if (handler.hasMessages(1))
                handler.removeMessages(1);
            // adContainer and skipButton are handed to the SDK; revealAdLayout made both visible
            // before this runs.
            splashAd = new SplashAD(activity, adContainer, skipButton, "YOUR_GDT_APP_ID",
                    "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {

                        @Override
                        public void onADDismissed() {
                            // Waits for the foreground: if the ad closed while the activity was
                            // paused, the jump happens in onResume.
                            enterMainIfReady();
                        }

                        @Override
                        public void onNoAD(AdError arg0) {

                            if (handler.hasMessages(1))
                                handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onADPresent() {

                            // Clears any fallback jump again while the ad is on screen.
                            if (handler.hasMessages(1))
                                handler.removeMessages(1);
                        }

                        @Override
                        public void onADClicked() {

                        }

                        @Override
                        public void onADTick(long millisUntilFinished) {
                            // Rounds the remaining time to whole seconds: 2400 ms shows 2 and 2600
                            // ms shows 3.
                            skipButton.setText(String.format("点击跳过 %d",
                                    Math.round(millisUntilFinished / 1000f)));
                        }
                    }, 3000);
        } catch (Exception ex) {

            ex.printStackTrace();

            if (handler.hasMessages(1))
                handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Two-phase jump shared by the SDK ad, the cover countdown and onResume. In the foreground
     * (resumed true) it sends message 1. While paused it only sets resumed to true, and onResume
     * sees that and calls back here. Example: the user taps the ad and leaves, then the ad is
     * dismissed while paused, so resumed becomes true. On return, onResume calls this again and
     * message 1 is sent.
     */
    private void enterMainIfReady() {

        if (resumed) {
            handler.sendEmptyMessage(1);
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Cleared so that a dismissal while in the background is recorded by enterMainIfReady
        // rather than acted on.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from settings after the location dialog: ask again so the flow continues.
        if (skipAd) {
            skipAd = false;
            // skipAd is now false, so a message 5 still queued from the dialog's dismissal would
            // open MainActivity. It is removed before location is requested again.
            handler.removeMessages(5);
            MPermissions.requestPermissions(this, 1003, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // A true flag here means enterMainIfReady ran while paused, and calling it now sends
        // message 1. On a first resume the flag is false, and the next line sets it.
        if (resumed) {

            enterMainIfReady();
        }
        this.resumed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MPermissions, which routes each request code to the matching
        // @PermissionGrant or @PermissionDenied method; without this forwarding none of them would
        // run.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Disable back button in this state
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returning true consumes back; every other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAfterInit() {

    }

    @Override
    protected boolean isSwipeBackEnabled() {

        return false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Runs once per second through message 3. Starting at 3, it shows 3, 2 and 1 over three ticks,
     * and on the fourth tick, with countdown 0, hands over to enterMainIfReady. Skip and banner
     * taps stop it by removing the pending message 3.
     */
    private void updateSkipCountdown() {

        try {
            if (countdown <= 0) {
                enterMainIfReady();
                return;
            }
            skipButton.setText("跳过" + countdown);
            countdown--;
            handler.sendEmptyMessageDelayed(3, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (handler.hasMessages(1))
                handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs after the cover image is shown. An ad without a type stays for 3 s with no click
     * handlers, then message 1 opens MainActivity. With a type, the skip button and countdown
     * appear, skip jumps at once, and a banner or logo tap opens MainActivity with coverAd as
     * welcome_click_data.
     */
    private void bindAdClicks() {

        try {
            if (StringUtils.isEmpty(coverAd.type)) {
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
                return;
            }

            skipButton.setVisibility(View.VISIBLE);
            updateSkipCountdown();

            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Stops the countdown before jumping.
                    if (handler.hasMessages(3))
                        handler.removeMessages(3);
                    handler.sendEmptyMessage(1);
                }
            });

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (handler.hasMessages(3))
                        handler.removeMessages(3);

                    // Both the countdown and any fallback jump are cancelled, because this path
                    // starts MainActivity itself with the ad extra rather than through message 1.
                    if (handler.hasMessages(1))
                        handler.removeMessages(1);

                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("welcome_click_data", coverAd);
                    startActivity(intent);
                    finish();
                }
            };

            bannerImage.setOnClickListener(listener);
            logoImage.setOnClickListener(listener);

        } catch (Exception ex) {
            ex.printStackTrace();
            if (handler.hasMessages(1))
                handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Works in two passes. Called with null from initViews, it only starts fetchAdInfo.
     * fetchAdInfo's success then calls it again with the server's JSON.
     */
    private void loadAdCover(String json, boolean cached) {

        try {
            if (StringUtils.isEmpty(json)) {
                fetchAdInfo();
            } else {
                coverAd = (Admagic_home) JsonUtils.fromJson(json, Admagic_home.class);
                // No ad or no cover URL means no custom cover, so message 4 moves on to the SDK ad
                // through the storage and location permissions.
                if (null == coverAd || StringUtils.isEmpty(coverAd.cover)) {
                    if (handler.hasMessages(1))
                        handler.removeMessages(1);
                    handler.sendEmptyMessage(4);
                    return;
                }

                // With a cover to show, the 1 s fallback becomes 3 s: the image must load within
                // that time or message 1 opens MainActivity.
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);

                // The banner takes the height left over by the logo. For example, on 1080x1920 it
                // is requested at 1080 x (1920 - 337) = 1080 x 1583.
                int displayHeight = screenWidth * 5 / 16;
                GlideHelper.loadImage(activity, coverAd.cover, bannerImage, screenWidth, screenHeight - displayHeight,
                        GlideHelper.CropType.centerCrop, new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(GlideException arg0, Object arg1, Target<Drawable> arg2,
                                    boolean arg3) {

                                // A failed image goes straight to MainActivity; unlike a missing
                                // cover, it does not lead to the SDK ad.
                                if (handler.hasMessages(1))
                                    handler.removeMessages(1);
                                handler.sendEmptyMessage(1);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable arg0, Object arg1, Target<Drawable> arg2,
                                    DataSource arg3, boolean arg4) {

                                // Replaces the 3 s fallback with message 2, after which the skip
                                // countdown decides when to leave. Returning false lets Glide
                                // still put the drawable into bannerImage.
                                if (handler.hasMessages(1))
                                    handler.removeMessages(1);
                                handler.sendEmptyMessage(2);

                                return false;
                            }
                        });

            }
        } catch (Exception ex) {
            ex.printStackTrace();

            if (handler.hasMessages(1))
                handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Opens MainActivity at once, with no cover request, when UserSession.getState() is negative.
     */
    private void fetchAdInfo() {

        try {

            if (UserSession.getState() < 0) {
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                return;
            }

            // Sent to the server as the banner's width-to-height ratio, computed in float. For
            // example, 1080 / (1920 - 337.5) is about 0.68; the exact 337.5 is used here, while
            // the layout uses the integer 337.
            float scale = screenWidth
                    / (screenHeight - screenWidth * 5f / 16f);

            ApiClient.requestWelcomeAd(
                    getApplicationContext(), String.valueOf(scale),
                    new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {

                            String data = (String) result;

                            // An empty body is treated like a failure with code -99, which also
                            // leads to message 4.
                            if (StringUtils.isEmpty(data)) {
                                onFailure(-99);
                                return;
                            }

                            loadAdCover(data, false);
                        }

                        @Override
                        public void onFailure(int error) {

                            if (handler.hasMessages(1))
                                handler.removeMessages(1);
                            // Every request failure falls back to the SDK ad path. If the 1 s
                            // fallback already fired, the activity is finishing and this message
                            // is dropped.
                            handler.sendEmptyMessage(4);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

            if (handler.hasMessages(1))
                handler.removeMessages(1);
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Entered through message 4 when there is no cover ad. Message 1 was removed before message 4
     * was sent, so no fallback timer is pending while the permission dialogs are up.
     */
    private void revealAdLayout() {

        adContainer.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);

        requestStoragePermission();
    }

    /**
     * Maps the launching intent's action to a screen and returns 0 after starting it. It returns
     * -1 when there is no action, no match, or the detail action lacks its id extra. Only the
     * search and detail targets are recorded by the tracker and started with
     * FLAG_ACTIVITY_NEW_TASK; the two MainActivity actions only set to_home_page.
     */
    private int routeActionIntent() {

        Intent stIntent = getIntent();
        if (null == stIntent)
            return -1;

        String action = stIntent.getAction();
        if (StringUtils.isEmpty(action))
            return -1;

        String article_id = stIntent.getStringExtra("hiboard_valueId");

        Intent intent = null;
        String className = null;

        if (action.equals("search")) {
            intent = new Intent(activity, SearchActivity.class);
            className = SearchActivity.class.getSimpleName();
        } else if (action.equals("mofanginfo?id=")) {
            // The id for this action comes from the hiboard_valueId extra; without it the action
            // is not handled.
            if (StringUtils.isEmpty(article_id))
                return -1;

            intent = new Intent(activity, MofangDetailsActivity02.class);
            intent.putExtra("mfid", article_id);
            className = MofangDetailsActivity02.class.getSimpleName();
        } else if (action.equals("ingredient")) {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("to_home_page", "ingredient");
        } else if (action.equals("tag")) {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("to_home_page", "recipe");
        } else {
            return -1;
        }

        if (null == intent)
            return -1;

        if (!StringUtils.isEmpty(className)) {
            MSCApp.tracker.record(1, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);

        return 0;

    }

    /**
     * Chooses the target screen from the type query parameter, fills extras from id and other
     * parameters, and starts it from the given activity. Returns -1 when type is missing or a
     * required parameter is absent or invalid, otherwise 0. className stays null for untracked
     * targets, which skips the tracking steps at the end.
     */
    public static int routeUri(Activity activity, Uri uri, boolean shouldTrack) {

        String type = uri.getQueryParameter("type");
        if (StringUtils.isEmpty(type))
            return -1;

        // Paper links carry a numeric paperid and use their own table in routePaperUri.
        if (type.equals("paper")) {
            return routePaperUri(activity, uri, shouldTrack);
        }

        Intent intent = null;
        String className = null;
        String objId = uri.getQueryParameter("id");
        String from = uri.getQueryParameter("from");

        // Mofang links name their target with the domain parameter instead of id, and fail without
        // it.
        if (type.equals("mofang")) {
            objId = uri.getQueryParameter("domain");
            if (StringUtils.isEmpty(objId))
                return -1;
        }

        // The leading and trailing commas make the check below match whole names only: type pai
        // finds ,pai, while pa finds nothing.
        final String supportTypes = ",supertag,task,article,cms_channel,uploadrecipe,uploadpai,userinfo,"
                + "collect,pai,recipe,mofang,event,ingredient,zhen,listing,login,register,sign,zhen_report,uploadpai_zhen,video,uploadvideo,gold,lottery,trial,";

        if (supportTypes.contains("," + type + ",")) {
            if ("sign".equals(type)) {
                intent = new Intent(activity, LuckySignCenterActivity.class);
                className = LuckySignCenterActivity.class.getSimpleName();
            } else if ("login".equals(type)) {
                // A logged-in user asking for login or register just opens MainActivity, untracked
                // because className stays null.
                if (UserSession.isLoggedIn()) {
                    intent = new Intent(activity, MainActivity.class);
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    className = LoginActivity.class.getSimpleName();
                }
            } else if ("register".equals(type)) {
                if (UserSession.isLoggedIn()) {
                    intent = new Intent(activity, MainActivity.class);
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("is_Register", true);
                    className = LoginActivity.class.getSimpleName();
                }
            } else if ("uploadrecipe".equals(type)) {
                // Upload screens need a session; without one they open LoginActivity. An
                // activityid that is empty or 0 attaches no event.
                if (UserSession.isLoggedIn()) {
                    String eventid = uri.getQueryParameter("activityid");
                    intent = new Intent(activity, UpLoadRecipeCreate.class);
                    if (!StringUtils.isEmpty(eventid) && !"0".equals(eventid))
                        intent.putExtra("eventinfo", eventid);
                    className = UpLoadRecipeCreate.class.getSimpleName();
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    className = LoginActivity.class.getSimpleName();
                }

            } else if ("uploadpai".equals(type)) {
                if (UserSession.isLoggedIn()) {
                    String eventid = uri.getQueryParameter("activityid");
                    intent = new Intent(activity, PaiUpLoad.class);
                    if (!StringUtils.isEmpty(eventid) && !"0".equals(eventid))
                        intent.putExtra("eventinfo", eventid);

                    String tag = uri.getQueryParameter("tag");
                    if (!StringUtils.isEmpty(tag))
                        intent.putExtra("tag", tag);

                    className = PaiUpLoad.class.getSimpleName();
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    className = LoginActivity.class.getSimpleName();
                }
            } else if ("task".equals(type)) {
                // Without an id, task opens DutyMyList; with one, DutyDetail for that id.
                if (StringUtils.isEmpty(objId)) {
                    intent = new Intent(activity, DutyMyList.class);
                    className = DutyMyList.class.getSimpleName();
                } else {
                    intent = new Intent(activity, DutyDetail.class);
                    intent.putExtra("id", objId);
                    className = DutyDetail.class.getSimpleName();
                }
            } else {
                // ingredient, gold, lottery, trial and zhen may come without an id; any other type
                // reaching this branch returns -1 when id is empty. This is a plain substring test
                // on the listed names.
                if (!"ingredient,gold,lottery,trial,zhen".contains(type)) {
                    if (StringUtils.isEmpty(objId))
                        return -1;
                }

                if ("article".equals(type)) {
                    intent = new Intent(activity, HealthlyDetailActivity.class);
                    intent.putExtra("id", objId);
                    className = HealthlyDetailActivity.class.getSimpleName();
                } else if ("cms_channel".equals(type)) {
                    intent = new Intent(activity, HealthyActivity.class);
                    intent.putExtra("id", objId);
                    className = HealthyActivity.class.getSimpleName();
                } else if ("video".equals(type)) {
                    intent = new Intent(activity, MainActivity.class);
                    className = MainActivity.class.getSimpleName();
                } else if ("zhen_report".equals(type)) {
                    intent = new Intent(activity, ShoppingGoodsReportListActivity.class);
                    intent.putExtra("gid", objId);
                    className = ShoppingGoodsReportListActivity.class.getSimpleName();
                } else if ("uploadpai_zhen".equals(type)) {
                    if (UserSession.isLoggedIn()) {
                        intent = new Intent(activity, PaiUpLoad.class);
                        intent.putExtra("gid", objId);

                        String tag = uri.getQueryParameter("tag");
                        if (!StringUtils.isEmpty(tag))
                            intent.putExtra("tag", tag);

                        className = PaiUpLoad.class.getSimpleName();
                    } else {
                        intent = new Intent(activity, LoginActivity.class);
                        className = LoginActivity.class.getSimpleName();
                    }
                } else if ("listing".equals(type)) {
                    intent = new Intent(activity, ShoppingListDetailsActivity.class);
                    intent.putExtra("collect_id", objId);
                    className = ShoppingListDetailsActivity.class.getSimpleName();
                } else if ("zhen".equals(type)) {
                    if (StringUtils.isEmpty(objId)) {
                        intent = new Intent(activity, GoodsMain.class);
                        className = GoodsMain.class.getSimpleName();
                    } else {
                        intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
                        intent.putExtra("id", objId);

                        className = ShoppingGoodsDetailsActivity.class.getSimpleName();
                    }
                } else if ("userinfo".equals(type)) {
                    intent = new Intent(activity, UserCenterActivity.class);
                    intent.putExtra("uid", objId);
                    className = UserCenterActivity.class.getSimpleName();
                } else if ("collect".equals(type)) {
                    intent = new Intent(activity, CollectRecipeActivity.class);
                    intent.putExtra("collection_id", objId);
                    className = CollectRecipeActivity.class.getSimpleName();
                } else if ("supertag".equals(type)) {
                    // A supertag with a tag parameter goes to PaiDetailsActivity.startWithTag
                    // together with from and shouldTrack, and returns before the tracking steps
                    // below.
                    String tag = uri.getQueryParameter("tag");
                    if (!StringUtils.isEmpty(tag)) {
                        PaiDetailsActivity.startWithTag(activity, tag, true, from, shouldTrack);
                        return 0;
                    }

                    intent = new Intent(activity, PaiListByTipsActivity.class);
                    intent.putExtra("title", "话题");
                    intent.putExtra("tipId", "fromType");
                    intent.putExtra("tagid", objId);
                    className = PaiListByTipsActivity.class.getSimpleName();
                } else if ("pai".equals(type)) {
                    intent = new Intent(activity, PaiDetailsActivity.class);
                    intent.putExtra("pai_id", objId);
                    className = PaiDetailsActivity.class.getSimpleName();
                } else if ("recipe".equals(type)) {
                    intent = new Intent(activity, RecipeDetailActivity.class);
                    // The recipe id must be a decimal int. Otherwise the link is rejected with -1.
                    try {
                        intent.putExtra("id", Integer.parseInt(objId));
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                    className = RecipeDetailActivity.class.getSimpleName();
                } else if ("mofang".equals(type)) {
                    intent = new Intent(activity, MofangDetailsActivity02.class);
                    intent.putExtra("mfid", objId);
                    className = MofangDetailsActivity02.class.getSimpleName();
                } else if ("event".equals(type)) {
                    intent = new Intent(activity, ActivityDetailsNew.class);
                    intent.putExtra("id", objId);
                    className = ActivityDetailsNew.class.getSimpleName();
                } else if ("ingredient".equals(type)) {
                    // Without pinyin the link opens MainActivity untracked. With pinyin, it opens
                    // RecipeListActivity with type 5 and is_pinyin set.
                    String pinyin = uri.getQueryParameter("pinyin");
                    if (StringUtils.isEmpty(pinyin)) {
                        intent = new Intent(activity, MainActivity.class);
                    } else {
                        intent = new Intent(activity, RecipeListActivity.class);
                        intent.putExtra("_id_String", pinyin);
                        intent.putExtra("type", 5);
                        intent.putExtra("title", "");
                        intent.putExtra("is_pinyin", true);
                        className = RecipeListActivity.class.getSimpleName();
                    }
                } else if ("gold,lottery.trial".contains(type)) {
                    String cid = uri.getQueryParameter("cid");
                    String ctid = uri.getQueryParameter("ctid");
                    if (StringUtils.isEmpty(cid) || StringUtils.isEmpty(ctid)) {
                        intent = new Intent(activity, LuckySignCenterActivity.class);
                        intent.putExtra("pagerIndex", 1);
                        className = LuckySignCenterActivity.class.getSimpleName();
                    } else {
                        if ("gold".equals(type)) {
                            intent = new Intent(activity, LuckyMeiliMallDetails.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("ctid", ctid);
                            className = LuckyMeiliMallDetails.class.getSimpleName();
                        } else if ("lottery".equals(type)) {
                            intent = new Intent(activity, LuckyDetailsActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("ctid", ctid);
                            className = LuckyDetailsActivity.class.getSimpleName();
                        } else if ("trial".equals(type)) {
                            intent = new Intent(activity, LuckyTestDetailsActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("ctid", ctid);
                            className = LuckyTestDetailsActivity.class.getSimpleName();
                        }
                    }
                } else {
                    // A supported type with no branch of its own, such as uploadvideo with an id,
                    // opens MainActivity untracked.
                    intent = new Intent(activity, MainActivity.class);
                }
            }
        } else {// 默认跳转
            // Unsupported types still return 0, so the caller treats the link as handled.
            intent = new Intent(activity, MainActivity.class);
        }

        // Untracked starts keep the intent's flags. Otherwise, a non-empty from becomes the
        // tracker source. The one from value compared below starts the screen without recording or
        // the new-task flag. Every other case records the class name and replaces the flags with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!shouldTrack || StringUtils.isEmpty(className)) {
            activity.startActivity(intent);
            return 0;
        }

        if (!StringUtils.isEmpty(from)) {
            MSCApp.tracker.setSource(from);
            if (from.equals("xiaomi")) {
                activity.startActivity(intent);
                return 0;
            }
        }

        MSCApp.tracker.record(1, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        return 0;
    }

    /**
     * Maps the numeric paperid to a screen and its extras, then applies the same tracking steps as
     * routeUri. paperid is read with -1 as the default, and negative values or numbers without a
     * case, such as 205, return -1.
     */
    private static int routePaperUri(Activity activity, Uri uri, boolean shouldTrack) {

        int paperIndex = StringUtils.parseInt(uri.getQueryParameter("paperid"), -1);
        if (paperIndex < 0)
            return -1;

        Intent intent = new Intent();
        Class<?> targetClz = null;

        switch (paperIndex) {
            case 101:
                targetClz = JiaChangCaiTypeActivity.class;
                break;
            case 102:
                targetClz = VideoListActivity.class;
                break;
            case 103:
                targetClz = HongBeiActivity.class;
                break;
            case 104:
                targetClz = MMPaiActivity.class;
                break;

            // 201 to 204 set index 0 to 3 and 206 sets 4; 205 has no case.
            case 201:
                targetClz = RecipeListCommentActivity.class;
                intent.putExtra("index", 0);
                break;
            case 202:
                targetClz = RecipeListCommentActivity.class;
                intent.putExtra("index", 1);
                break;
            case 203:
                targetClz = RecipeListCommentActivity.class;
                intent.putExtra("index", 2);
                break;
            case 204:
                targetClz = RecipeListCommentActivity.class;
                intent.putExtra("index", 3);
                break;
            case 206:
                targetClz = RecipeListCommentActivity.class;
                intent.putExtra("index", 4);
                break;

            case 221:
                targetClz = PaXingBangActivity.class;
                intent.putExtra("index", 0);
                break;
            case 222:
                targetClz = PaXingBangActivity.class;
                intent.putExtra("index", 1);
                break;
            case 223:
                targetClz = PaXingBangActivity.class;
                intent.putExtra("index", 2);
                break;

            case 231:
                targetClz = LuckyTestListActivity.class;
                intent.putExtra("pagerIndex", 0);
                break;
            case 232:
                targetClz = LuckyTestListActivity.class;
                intent.putExtra("pagerIndex", 1);
                break;
            case 233:
                targetClz = LuckySignCenterActivity.class;
                intent.putExtra("pagerIndex", 2);
                break;

            // Each of 301 to 306 opens the same list, each with its own title.
            case 301:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "一日三餐");
                break;
            case 302:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "早餐");
                break;
            case 303:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "午餐");
                break;
            case 304:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "下午茶");
                break;
            case 305:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "晚餐");
                break;
            case 306:
                targetClz = YirisancnaListActivity.class;
                intent.putExtra("title", "夜宵");
                break;

            // The 40x values reuse the home tabs, search and LuckySignCenterActivity; 404 adds no
            // extra.
            case 401:
                targetClz = MainActivity.class;
                intent.putExtra("to_home_page", "recipe");
                break;
            case 402:
                targetClz = MainActivity.class;
                intent.putExtra("to_home_page", "ingredient");
                break;
            case 403:
                targetClz = SearchActivity.class;
                break;
            case 404:
                targetClz = LuckySignCenterActivity.class;
                break;
            default:
                break;
        }

        if (null == targetClz)
            return -1;

        intent.setClass(activity, targetClz);
        // getSimpleName is never empty for these named classes, so only shouldTrack decides
        // whether the tracking path below runs.
        String className = targetClz.getSimpleName();

        String from = uri.getQueryParameter("from");

        if (!shouldTrack || StringUtils.isEmpty(className)) {
            activity.startActivity(intent);
            return 0;
        }

        if (!StringUtils.isEmpty(from)) {
            MSCApp.tracker.setSource(from);
            if (from.equals("xiaomi")) {
                activity.startActivity(intent);
                return 0;
            }
        }

        MSCApp.tracker.record(1, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        return 0;
    }

    /**
     * Handles only ACTION_VIEW intents that carry data, passing the URI to routeUri with tracking
     * on. Any other intent returns -1, so onPhoneStateGranted tries routeActionIntent next.
     */
    public int routeViewIntent() {

        Intent stIntent = getIntent();
        if (null == stIntent)
            return -1;
        String action = stIntent.getAction();
        if (StringUtils.isEmpty(action))
            return -1;

        if (!Intent.ACTION_VIEW.equals(action))
            return -1;

        Uri uri = stIntent.getData();
        if (null == uri)
            return -1;

        return routeUri(activity, uri, true);
    }

}
