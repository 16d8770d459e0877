/*
 * Shows and edits the signed-in user's profile: level progress, avatar, join date, editable info
 * rows and third-party account bindings. onCreate fills the header from UserSession, then
 * loadUserInfo fetches the extra profile into userInfo, and bindUserRows builds both row lists
 * from it. Row taps open editor screens, whose results come back through onActivityResult and
 * patch single rows by fixed index. The avatar flow chains three steps: picker result 202, then
 * crop result 201, then uploadAvatar. EventBus messages keep the rows in step with changes made
 * elsewhere, and a login or logout closes the screen.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.UserInfoOtherModle;
import com.valdadex.android.util.CacheStore;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MobBindUtils;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserManagerActivity extends MscBaseActivity {
    /**
     * Index is the level and value is the minimum growth score for that level, so ten levels, 0 to
     * 9, are supported; the level math in onCreate clamps to this range.
     */
    public static int[] levelThresholds = {0, 20, 150, 500, 1500, 5000, 12000, 25000, 40000, 60000};
    private TextView lvStartText;
    private TextView lvStartValue;
    private TextView lvEndText;
    private TextView lvEndValue;
    private TextView lvValue;
    private ProgressBar progressBar;

    private ImageView avatarView;
    private TextView joinTimeText;

    private RecyclerView infoList;
    private UserMenuAdapter infoAdapter;

    private RecyclerView bindList;
    private UserMenuAdapter bindAdapter;

    private UserInfoOtherModle userInfo;
    private MobBindUtils mobBindUtils;
    // Platform of the binding in progress; read by the shared bind callback
    private String bindingPlatform;
    /**
     * Target file for the crop activity, created on the first crop and reused after that;
     * onActivityResult reads the cropped image back from it.
     */
    private Uri cropOutputUri;

    /**
     * Shared by both server calls: it is empty for the profile fetch, and uploadAvatar clears it
     * and puts the picture in it.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    //**********************onCreate**********************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermanager);
        EventBus.getDefault().register(this);
        setBannerTitle(null);
        TapOnlyTouchUtil.setTapOnlyTouchListener(this.findViewById(R.id.user_information_icon_lay));
        TapOnlyTouchUtil.setTapOnlyTouchListener(this.findViewById(R.id.activity_usermanager_resetpassword_item));
        TapOnlyTouchUtil.setTapOnlyTouchListener(this.findViewById(R.id.activity_usermanager_destroy_item));

        lvStartText = (TextView) this.findViewById(R.id.user_information_lv_start);
        lvStartValue = (TextView) this.findViewById(R.id.user_information_lv_start_value);
        lvEndText = (TextView) this.findViewById(R.id.user_information_lv_end);
        lvEndValue = (TextView) this.findViewById(R.id.user_information_lv_end_value);
        lvValue = (TextView) this.findViewById(R.id.user_information_lv_value);
        progressBar = (ProgressBar) this.findViewById(R.id.user_information_progress);
        // The level is clamped to 0..9 so every threshold lookup below stays in bounds, and the
        // credit is raised to at least the level's threshold so the progress and remaining score
        // cannot go negative.
        int currentlv = StringUtils.toInt(UserSession.getUserInfo().lv, 0);
        currentlv = currentlv < 0 ? 0 : currentlv;
        currentlv = currentlv > levelThresholds.length - 1 ? levelThresholds.length - 1 : currentlv;
        int currentLvScore = StringUtils.toInt(UserSession.getUserInfo().credit, 0);
        currentLvScore = currentLvScore < levelThresholds[currentlv] ? levelThresholds[currentlv] : currentLvScore;
        lvStartText.setText("Lv." + currentlv);
        lvStartValue.setText(String.valueOf(levelThresholds[currentlv]));
        // After clamping, only the top level (9) takes the else branch, which fills the bar and
        // hides the next-level views.
        if (currentlv >= 0 && currentlv < levelThresholds.length - 1) {
            lvEndText.setText("Lv." + (currentlv + 1));
            lvEndValue.setText(String.valueOf(levelThresholds[currentlv + 1]));
            // Worked example: level 2 with credit 200 gives thresholds 150 and 500, so remaining =
            // 500 - 150 - (200 - 150) = 300 and progress = 50 * 100 / 350 = 14 by integer
            // division.
            String next = "升级还需" + (levelThresholds[currentlv + 1] - levelThresholds[currentlv] - (currentLvScore - levelThresholds[currentlv])) + "成长值";
            SpannableString spannableString = new SpannableString(next);
            // The span starts after the 4-character prefix and stops before the 3-character
            // suffix, so only the remaining number is colored; changing either fixed text needs
            // new offsets.
            spannableString.setSpan(new ForegroundColorSpan(0xffff6767), 4, next.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lvValue.setText("");
            lvValue.append(spannableString);
            progressBar.setProgress((currentLvScore - levelThresholds[currentlv]) * 100 / (levelThresholds[currentlv + 1] - levelThresholds[currentlv]));
        } else {
            progressBar.setProgress(100);
            lvEndText.setVisibility(View.GONE);
            lvValue.setVisibility(View.GONE);
            lvEndValue.setVisibility(View.GONE);
        }

        avatarView = findViewById(R.id.user_information_icon);
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        // The avatar is a square of three fifths of the screen width, for example 648 px on a 1080
        // px screen, and the image is loaded at that same size.
        layoutParams.height = screenWidth * 3 / 5;
        layoutParams.width = screenWidth * 3 / 5;
        avatarView.requestLayout();
        ImageLoader.displayInActivity(activity, UserSession.getUserInfo().avatar, avatarView, screenWidth * 3 / 5, screenWidth * 3 / 5);
        joinTimeText = this.findViewById(R.id.user_information_jointime_text);
        // A date written as a/b/c is split at the first and last slash into three parts with year,
        // month and day suffixes; text with no slash or only one slash is shown as it is, with the
        // join suffix.
        int index = UserSession.getUserInfo().dateline.indexOf("/");
        if (index > -1) {
            int endindex = UserSession.getUserInfo().dateline.lastIndexOf("/");
            if (endindex > index) {
                joinTimeText.setText(UserSession.getUserInfo().dateline.substring(0, index) + "年" + UserSession.getUserInfo().dateline.substring(index + 1, endindex) + "月" + UserSession.getUserInfo().dateline.substring(endindex + 1) + "日加入");
            } else {
                joinTimeText.setText(UserSession.getUserInfo().dateline + "加入");
            }
        } else {
            joinTimeText.setText(UserSession.getUserInfo().dateline + "加入");
        }

        infoList = this.findViewById(R.id.activity_usermanager_list01);
        bindList = this.findViewById(R.id.activity_usermanager_list02);
        // Each list gets its own layout manager because a RecyclerView cannot share one; nested
        // scrolling is off so the lists scroll with the page.
        LinearLayoutManager ms = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        infoList.setLayoutManager(ms);
        infoList.setNestedScrollingEnabled(false);
        LinearLayoutManager mc = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        bindList.setLayoutManager(mc);
        bindList.setNestedScrollingEnabled(false);
        infoAdapter = new UserMenuAdapter();
        infoList.setAdapter(infoAdapter);
        bindAdapter = new UserMenuAdapter();
        bindList.setAdapter(bindAdapter);
        // userInfo stays null until this request succeeds. The rows that read it only exist after
        // bindUserRows, so they cannot be tapped earlier.
        loadUserInfo();

        // The account deletion row is hidden by default and shown only to users with no recipes
        // and at most two of the other count.
        if (UserSession.getUserInfo().getRecipecount() <= 0 && UserSession.getUserInfo().getPaicount() <= 2) {
            this.findViewById(R.id.activity_usermanager_destroy_item).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        if (event != null) {
            if (event.isLoginEvent() || event.isLogoutEvent()) finish();
            else if (event.getType() == 10005) {
                // Row 0 of bindAdapter is the phone row and row 0 of infoAdapter is the username
                // row, as added in bindUserRows.
                bindAdapter.getItem(0).tip = UserSession.getUserInfo().getMobileTip();
                bindAdapter.notifyItemChanged(0);
            } else if (event.getType() == 10004) {
                infoAdapter.getItem(0).title = UserSession.getUsername();
                infoAdapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Each adapter instance attaches its own click listener, so the info list and the bind list
     * both route through the same title checks.
     */
    private class UserMenuAdapter extends BaseQuickAdapter<UserMenuItem, BaseViewHolder> {
        public UserMenuAdapter() {
            super(R.layout.item_usermaneger);
            setOnItemClickListener((adapter, view, position) -> {
                // Taps are routed by row title, so titles must match bindUserRows exactly. The
                // username row is matched by the current username, and that check runs first.
                if (getItem(position).title.equals(UserSession.getUsername())) {
                    UpdateUsrname.launch(activity);
                } else if (getItem(position).title.equals("性别")) {
                    UpdateUserSex.launch(activity, userInfo.sex);
                } else if (getItem(position).title.equals("个人签名档")) {
                    UpdateUserSign.launch(activity);
                } else if (getItem(position).title.equals("收货地址")) {
                    UpdateUserAddress.start(activity, userInfo);
                } else if (getItem(position).title.equals("达人认证申请") && getItem(position).tip.equals("申请")) {
                    UpdateUserApplyVip.launch(activity, userInfo.realname, userInfo.tel);
                } else if (getItem(position).title.equals("手机号")) {
                    ResetPasswordPhone.start(activity, 3);
                } else if (getItem(position).title.equals("微信")) {
                    // Platforms that are already bound ignore taps, so binding is never started
                    // twice for one account.
                    if (userInfo.isWeiXin == 1) return;
                    bindThirdParty(Wechat.NAME);
                } else if (getItem(position).title.equals("QQ")) {
                    if (userInfo.isQq == 1) return;
                    bindThirdParty(QQ.NAME);
                } else if (getItem(position).title.equals("微博")) {
                    if (userInfo.isSina == 1) return;
                    bindThirdParty(SinaWeibo.NAME);
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, UserMenuItem item) {
            TapOnlyTouchUtil.setTapOnlyTouchListener(helper.itemView);
            helper.setText(R.id.item_usermanager_title, item.title);
            helper.setText(R.id.item_usermanager_tip, item.tip);
            helper.setTextColor(R.id.item_usermanager_tip, item.tipColor);
            // The chevron is hidden only for a row titled with the join-time text.
            helper.setVisible(R.id.item_usermanager_go, !item.title.equals("加入时间"));
        }
    }

    /**
     * One row: title on the left, tip on the right, and the tip's text color as ARGB.
     */
    private class UserMenuItem {
        public String title, tip;
        public int tipColor;

        public UserMenuItem(String title, String tip, int tipColor) {
            this.title = title;
            this.tip = tip;
            this.tipColor = tipColor;
        }
    }

    //**********************bindUserRows**********************//
    private void bindUserRows() {
        infoAdapter.getData().clear();
        infoAdapter.addData(new UserMenuItem(UserSession.getUsername(), "修改用户名", 0xFF777777));
        infoAdapter.addData(new UserMenuItem("性别", userInfo.getSexName(), 0xFF777777));
        infoAdapter.addData(new UserMenuItem("收货地址", userInfo.getReceivingAddress(), 0xFF777777));
        infoAdapter.addData(new UserMenuItem("个人签名档", StringUtils.isEmpty(UserSession.getUserInfo().plug_sign) ? "填写" : UserSession.getUserInfo().plug_sign, 0xFF777777));
        infoAdapter.addData(new UserMenuItem("达人认证申请", userInfo.isDaren == 1 ? "已认证" : userInfo.isDaren == -1 ? "审核中" : "申请", 0xFF777777));

        bindAdapter.getData().clear();
        // Tips that invite an action (not bound yet) get the darker 0xff111111 color; finished
        // states use grey 0xff777777.
        bindAdapter.addData(new UserMenuItem("手机号", UserSession.getUserInfo().getMobileTip(), UserSession.getUserInfo().getMobileTip().equals("去绑定") ? 0xff111111 : 0xff777777));
        bindAdapter.addData(new UserMenuItem("微信", userInfo.isWeiXin == 1 ? "已绑定" : "去绑定", userInfo.isWeiXin == 1 ? 0xff777777 : 0xff111111));
        bindAdapter.addData(new UserMenuItem("QQ", userInfo.isQq == 1 ? "已绑定" : "去绑定", userInfo.isQq == 1 ? 0xff777777 : 0xff111111));
        bindAdapter.addData(new UserMenuItem("微博", userInfo.isSina == 1 ? "已绑定" : "去绑定", userInfo.isSina == 1 ? 0xff777777 : 0xff111111));
    }

    //**********************loadUserInfo**********************//
    private void loadUserInfo() {
        // On failure a reload control re-runs this same request, so a failed fetch can be retried
        // without leaving the screen.
        showLoading();
        MscHttp.postMap(activity, "user_getUserOtherInfo", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String message, int code) {
                hideProgress();
                ToastUtil.showToast(activity, message);
                showReload(v -> loadUserInfo());
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                userInfo = JSON.parseObject(data, UserInfoOtherModle.class);
                // An empty or unparsable body is handled like a server failure with code 99, so
                // the user still gets a toast and a reload control.
                if (userInfo == null) {
                    onFailure("获取信息失败", 99);
                    return;
                }
                bindUserRows();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_information_icon_lay: {
                // Opens the image picker with request code 202; the picked file is handled in
                // onActivityResult and passed on to cropping.
                ImageSelectorStarter.start(activity, 202, true, 1);
                break;
            }
            case R.id.activity_usermanager_resetpassword_item: {
                // Resetting the password needs a bound phone number; without one the user only
                // gets a toast. The phone row starts the same screen with mode 3 instead of 2.
                if (StringUtils.isEmpty(UserSession.getUserInfo().getMobile())) {
                    ToastUtil.showToast(activity, "请先绑定手机号码");
                    return;
                }
                ResetPasswordPhone.start(activity, 2);
                break;
            }
            case R.id.activity_usermanager_destroy_item: {
                UserDestroy.launch(activity);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The binding helper is created once and reused. Its single callback works out which platform
     * finished by reading bindingPlatform, so the field is set before startBinding on every call.
     */
    private void bindThirdParty(String platformName) {
        showLoading();
        bindingPlatform = platformName;
        if (mobBindUtils == null) {
            mobBindUtils = new MobBindUtils(activity, new ResponseCallback() {
                @Override
                public void onFailure(String message, int code) {
                    hideProgress();
                    ToastUtil.showToast(activity, message);
                }

                @Override
                public void onSuccess(String data) {
                    hideProgress();
                    ToastUtil.showToast(activity, "绑定成功");
                    // Row indices 1, 2 and 3 follow the order of the bind rows added in
                    // bindUserRows. Keep the two in step.
                    if (bindingPlatform.equals(Wechat.NAME)) {
                        userInfo.isWeiXin = 1;
                        bindAdapter.getItem(1).tip = "已绑定";
                        bindAdapter.notifyItemChanged(1);
                    } else if (bindingPlatform.equals(QQ.NAME)) {
                        userInfo.isQq = 1;
                        bindAdapter.getItem(2).tip = "已绑定";
                        bindAdapter.notifyItemChanged(2);
                    } else if (bindingPlatform.equals(SinaWeibo.NAME)) {
                        userInfo.isSina = 1;
                        bindAdapter.getItem(3).tip = "已绑定";
                        bindAdapter.notifyItemChanged(3);
                    }
                }
            });
        }
        mobBindUtils.startBinding(platformName);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 1200 x 1200 JPEG, written to
     * cropOutputUri instead of returned in the intent, with request code 201.
     */
    protected void cropImage(Uri source) {
        MscApp.doNothing();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 1200);
        intent.putExtra("outputY", 1200);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // On Android N and later the source is a FileProvider content URI, so the crop app needs
        // read permission on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (cropOutputUri == null) {
            // The temp file is deleted only when the URI is first created; later crops write over
            // the same file.
            File mPhotoFile = new File(UserSession.getCameraDir() + "/choosepictemp.jpg");
            if (mPhotoFile.exists()) mPhotoFile.delete();
            cropOutputUri = Uri.fromFile(mPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored for every request code, so nothing changes on
        // screen.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 201) {
            // Result of cropImage: the written file is resolved to a path and uploaded only if it
            // exists.
            String cropImagePath = CacheStore.getPath(activity, cropOutputUri);
            if (StringUtils.isEmpty(cropImagePath)) return;
            File file = new File(cropImagePath);
            if (file.exists()) uploadAvatar(file);
        } else if (requestCode == 202) {
            if (data == null) return;
            // The picker returns paths under select_result; only the first is used.
            ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList == null || pathList.isEmpty()) return;
            File file = new File(pathList.get(0));
            if (file.exists()) {
                Uri uri;
                // Android N and later reject file URIs passed to other apps, so a FileProvider
                // content URI is built for the crop intent there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uri = FileProvider.getUriForFile(activity, "com.jallafen.tianxiameishi.android.fileprovider", file);
                else uri = Uri.fromFile(file);
                cropImage(uri);
            }
        } else if (requestCode == 11) {
            if (data == null) return;
            String sex = data.getStringExtra("sex");
            if (StringUtils.isEmpty(sex)) return;
            // Results 11, 12, 14 and 15 update info rows 1 (sex), 3 (signature), 2 (address) and 4
            // (expert application), matching the order in bindUserRows.
            userInfo.sex = sex;
            infoAdapter.getItem(1).tip = userInfo.getSexName();
            infoAdapter.notifyItemChanged(1);
        } else if (requestCode == 12) {
            if (data == null) return;
            String sign = data.getStringExtra("plug_sign");
            if (StringUtils.isEmpty(sign)) return;
            // The signature is kept in the session, not in userInfo, because bindUserRows reads it
            // from the session; saving it keeps it after a restart.
            UserSession.getUserInfo().plug_sign = sign;
            UserSession.saveUserInfo(UserSession.getUserInfo());
            infoAdapter.getItem(3).tip = sign;
            infoAdapter.notifyItemChanged(3);
        } else if (requestCode == 14) {
            if (data == null) return;
            String realname = data.getStringExtra("realname");
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String district = data.getStringExtra("district");
            String address = data.getStringExtra("address");
            String tel = data.getStringExtra("tel");
            // The address is applied only when all six fields are present; any empty field drops
            // the whole result.
            if (StringUtils.isEmpty(realname)) return;
            if (StringUtils.isEmpty(province)) return;
            if (StringUtils.isEmpty(city)) return;
            if (StringUtils.isEmpty(district)) return;
            if (StringUtils.isEmpty(address)) return;
            if (StringUtils.isEmpty(tel)) return;
            userInfo.realname = realname;
            userInfo.province = province;
            userInfo.city = city;
            userInfo.district = district;
            userInfo.address = address;
            userInfo.tel = tel;
            infoAdapter.getItem(2).tip = userInfo.getReceivingAddress();
            infoAdapter.notifyItemChanged(2);
        } else if (requestCode == 15) {
            // A successful application result carries no data; the row switches to the
            // under-review state (-1), which also stops further taps from opening the application.
            userInfo.isDaren = -1;
            infoAdapter.getItem(4).tip = "审核中";
            infoAdapter.notifyItemChanged(4);
        }
    }

    private void uploadAvatar(File file) {
        showLoading();
        // Clearing the shared map drops any earlier values so only the picture is sent.
        requestParams.clear();
        requestParams.put("pic", file);
        MscHttp.postMap(activity, "user_updateUserAvatar", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String message, int code) {
                hideProgress();
                ToastUtil.showToast(activity, message);
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                // The success toast is shown before the body is checked; the avatar view and
                // session change only when the response has a non-empty avatar field.
                ToastUtil.showToast(activity, "头像上传成功！");
                JSONObject jsonObject = JSON.parseObject(data);
                if (jsonObject != null) {
                    String avatar = jsonObject.getString("avatar");
                    if (StringUtils.isEmpty(avatar)) return;
                    ImageLoader.displayInActivity(activity, avatar, avatarView, screenWidth * 3 / 5, screenWidth * 3 / 5);
                    UserSession.getUserInfo().avatar = avatar;
                    UserSession.saveUserInfo(UserSession.getUserInfo());
                    // Posts type 10004 so other subscribers, this screen included, refresh from
                    // the saved session.
                    EventBus.getDefault().post(new EventMessage(10004));
                }
            }
        });
    }

    /**
     * Returns false without starting anything when there is no activity to launch from, and true
     * once the start request is sent.
     */
    public static boolean start(Activity context) {
        if (context == null) return false;
        context.startActivity(new Intent(context, UserManagerActivity.class));
        return true;
    }
}
