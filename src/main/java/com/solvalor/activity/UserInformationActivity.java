/*
 * Shows and edits the signed-in user's account profile: name, avatar, join date, level progress,
 * sex, signature, birth and residence areas, email, VIP status and phone binding. Views are bound
 * only after both the storage and the camera permission are granted. They are then filled from the
 * cached session user and refreshed from the server. Area and avatar edits send an update request,
 * write the result into UserSession and broadcast message 4, which this activity is registered for
 * and handles in onAction by calling refreshViews; other edits open separate screens. Area choices
 * come from three parallel lists loaded in the background and shown in a two-wheel popup.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.fragment.MainUserFragmentNew;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.ImagePicker;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.ThirdPartyLogin;
import com.solvalor.widget.wheel.OnWheelChangedListener;
import com.solvalor.widget.wheel.WheelAdapter;
import com.solvalor.widget.wheel.WheelView;
import com.squareup.picasso.Picasso;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered with CenterBroadcastReceiver for messages 3, 4 and 5; see onAction.
 */
public class UserInformationActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener{

    /**
     * Alias of this, used inside anonymous callbacks where this would mean the callback object.
     */
    private BaseActivity activity;
    private TextView usernameText;
    private ProgressBar lvProgressBar;
    private TextView lvStartText;
    private TextView lvStartValueText;
    private TextView lvEndText;
    private TextView lvEndValueText;
    private TextView lvValueText;
    private ImageView avatarView;
    private TextView joinTimeText;
    private TextView bindPhoneTipText;
    private TextView emailText;
    private TextView sexText;
    private TextView birthText;
    private TextView liveText;
    private TextView signatureText;
    private TextView vipValueText;
    private ImagePicker imagePicker;
    /**
     * Last user read from UserSession in refreshViews; it stays null until refreshViews finds a
     * cached user, and setupWheels skips preselection while it is null.
     */
    private UserInfoData userInfo;
    private ThirdPartyLogin loadingDialog;

    private View vipLayout;

    /**
     * Rebuilt on each showAreaPopup call, but it always wraps the single areaPopupView inflated in
     * onCreate.
     */
    private PopupWindow areaPopup;
    private View areaPopupView;
    /**
     * Parallel lists filled by AddressLoadTask: cities.get(i) holds the cities of
     * provinces.get(i), and areas.get(i).get(j) holds the districts of that city.
     */
    private ArrayList<String> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * Wheel positions read by saveBirthArea and saveLiveArea. Only the wheel change listeners in
     * setupWheels assign them, so they stay 0 until a wheel moves.
     */
    private int provinceIndex;
    private int cityIndex;

    /**
     * 1 when the user has a signature, 0 when the signature text shows the placeholder; passed to
     * the signature editor so it can tell the two apart.
     */
    private int signatureState=0;
    /**
     * Starts at 0 and drops to -1 on the first denial, so only one denial dialog is shown,
     * whichever permission was denied.
     */
    private int storageDeniedCount=0;
    /**
     * Counts grants of request codes 1001 and 1002; the views are built when it reaches 2.
     */
    private int permissionGrantCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_userinf_activity);
        activity = this;
        areaPopupView = getLayoutInflater().inflate(R.layout.lay_area_popupwindow, null);
        loadingDialog = new ThirdPartyLogin(this);
        // Loads the area data off the main thread; setupWheels runs when the load finishes.
        new AddressLoadTask().execute();
        // Starts the permission chain. The camera request (1002) is sent only from the storage
        // grant handler, so a storage denial means the camera is never requested and initViews
        // never runs.
        MPermissions.requestPermissions(activity, 1001, "android.permission.READ_EXTERNAL_STORAGE");
        // Registers for messages 5, 4 and 3, all handled in onAction; the listener is removed
        // again in onDestroy.
        CenterBroadcastReceiver.requireInstance().addListener(5, this);
        CenterBroadcastReceiver.requireInstance().addListener(4, this);
        CenterBroadcastReceiver.requireInstance().addListener(3, this);
    }

    /**
     * 获取用户信息
     */
    public void fetchUserInfo(){
        final String uid = UserSession.getUid();
        // On success, broadcast 4 leads back to refreshViews through onAction. Failures are
        // ignored, so the screen keeps whatever refreshViews drew from the cached session.
        ApiClient.getUserInfo(activity, uid, new ResultCallback(){

            @Override
            public void onSuccess(Object obj) {
                UserInfoData resultInfo = (UserInfoData)obj;
                // refreshViews reads this session copy, so it must be set before the broadcast
                // below.
                UserSession.setUser(resultInfo, resultInfo.uid, resultInfo.username);
                // The same user is saved to UserInfoStore twice, once with the application context
                // and once with the app instance.
                UserInfoStore.save(getApplicationContext(), resultInfo);
                MSCApp.instance.setUserName(resultInfo.username);
                UserInfoStore.save(MSCApp.instance, resultInfo);
                sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
            }

            @Override
            public void onFailure(int status) {
            }
        });
    }

    /**
     * MPermissions calls this through onRequestPermissionsResult when request 1001 is granted.
     */
    @PermissionGrant(1001)
    public void onStoragePermissionGranted() {
        permissionGrantCount++;
        // Normally not yet 2 here, because the camera is requested below only after storage has
        // been granted.
        if(permissionGrantCount==2)
        {
            imagePicker = new ImagePicker(this);
            initViews();
        }
        MPermissions.requestPermissions(activity, 1002, "android.permission.CAMERA");
    }

    @PermissionGrant(1002)
    public void onCameraPermissionGranted() {
        permissionGrantCount++;
        // With storage granted first, this is the second grant, so the picker and views are built
        // here.
        if(permissionGrantCount==2)
        {
            imagePicker = new ImagePicker(this);
            initViews();
        }
    }

    @PermissionDenied(1001)
    public void onStoragePermissionDenied() {
        // Shares storageDeniedCount with the camera handler, so after one dialog any later denial
        // returns without showing another.
        if(storageDeniedCount<0)
            return;
        storageDeniedCount--;
        // The texts come from PermissionUtils.DENIED_DIALOG_TEXTS. The first button opens app
        // settings; the second button and dismissing the dialog both close this screen.
        DialogUtils.showDialogWithDismiss(this,PermissionUtils.DENIED_DIALOG_TEXTS[0],PermissionUtils.DENIED_DIALOG_TEXTS[1],PermissionUtils.DENIED_DIALOG_TEXTS[2],PermissionUtils.DENIED_DIALOG_TEXTS[3], new DialogUtils.DialogClickListener() {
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

    @PermissionDenied(1002)
    public void onCameraPermissionDenied() {
        // Same once-only rule and same dialog as the storage denial handler.
        if(storageDeniedCount<0)
            return;
        storageDeniedCount--;
        DialogUtils.showDialogWithDismiss(this,PermissionUtils.DENIED_DIALOG_TEXTS[0],PermissionUtils.DENIED_DIALOG_TEXTS[1],PermissionUtils.DENIED_DIALOG_TEXTS[2],PermissionUtils.DENIED_DIALOG_TEXTS[3], new DialogUtils.DialogClickListener() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so MPermissions can call the methods annotated with the matching
        // request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 填充刷新界面数据
     */
    public void refreshViews()
    {
        // 用户信息是否获取成功
        if(UserSession.getUserInfo() == null) {
            // Nothing is cached yet, so the views keep their layout defaults until broadcast 4
            // from fetchUserInfo triggers this method again.
            return;
        }
        userInfo = (UserInfoData) UserSession.getUserInfo();
        // The avatar below loads star_avatar at 3/5 of baseSize, the same size initViews gives the
        // view, and passes the default big user icon drawable.
        usernameText.setText(userInfo.username);
        // 使用默认的头像
        GlideHelper.loadImageFull(this, userInfo.star_avatar, avatarView,
                R.drawable.usericon_default_big, baseSize * 3 / 5,
                baseSize * 3 / 5, GlideHelper.CropType.centerCrop, 0.1f);

        // 性别
        if(StringUtils.isEmpty(userInfo.sex)){
            sexText.setText("保密");
        }else{
            // "1" shows the male label and "2" the female label; any other value shows the same
            // undisclosed label as an empty one.
            if(userInfo.sex.equals("1"))
                sexText.setText("男");
            else if(userInfo.sex.equals("2"))
                sexText.setText("女");
            else
                sexText.setText("保密");
        }
        // 个性签名
        signatureText.setText(StringUtils.isEmpty(userInfo.plug_sign)?"未填写":userInfo.plug_sign);
        // Kept in step with the text above: 0 exactly when the placeholder is shown.
        signatureState = StringUtils.isEmpty(userInfo.plug_sign)?0:1;
        // 居住地
        liveText.setText(StringUtils.isEmpty(userInfo.resideprovince+userInfo.residecity)?"未填写":(userInfo.resideprovince+"\t"+userInfo.residecity));
        // 出生地
        birthText.setText(StringUtils.isEmpty(userInfo.birthprovince+userInfo.birthcity)?"未填写":(userInfo.birthprovince+"\t"+userInfo.birthcity));
        // 电子邮箱
        emailText.setText(StringUtils.isEmpty(userInfo.email)?"未填写":userInfo.email);
        // 加入日期
        String datelines = userInfo.datelines;
        // With two separate dashes, "x-y-z" becomes x年y月z日加入. With no dash or only one, the raw
        // string just gets the 加入 suffix.
        int indexOne = datelines.indexOf("-");
        if(indexOne > -1){
            int indexTwo = datelines.lastIndexOf("-");
            if(indexTwo > indexOne){
                joinTimeText.setText(datelines.substring(0, indexOne)+"年"+datelines.substring(indexOne+1, indexTwo)+"月"+datelines.substring(indexTwo+1)+"日加入");
            }else{
                joinTimeText.setText(datelines + "加入");
            }
        }else{
            joinTimeText.setText(datelines + "加入");
        }
        // 等级
        int lvIndex = StringUtils.toInt(userInfo.lv, 0);
        // Both values fall back to 0 when they are not numeric. lvIndex indexes
        // MainUserFragmentNew.levelThresholds, the credit at which each level starts.
        int credit = StringUtils.toInt(userInfo.credit, 0);

        // Clamps credit up to the current level's start, so the bar and the remaining amount never
        // go below the level start. For example, a threshold of 100 with credit 80 is treated as
        // 100.
        if(credit < MainUserFragmentNew.levelThresholds[lvIndex]){
            credit = MainUserFragmentNew.levelThresholds[lvIndex];
        }
        lvStartText.setText("Lv." + lvIndex);
        lvStartValueText.setText(String.valueOf(MainUserFragmentNew.levelThresholds[lvIndex]));

        // Only levels below the last have a next threshold. The top level shows a full bar and
        // hides the next-level views.
        if(lvIndex >= 0 && lvIndex < MainUserFragmentNew.levelThresholds.length - 1){
            lvEndText.setText("Lv." + (lvIndex + 1));
            lvEndValueText.setText(String.valueOf(MainUserFragmentNew.levelThresholds[lvIndex + 1]));
            // The remaining amount is next - current - (credit - current), which reduces to next -
            // credit. With thresholds 100 and 300 and credit 160, it shows 140.
            String value = "升级还需" + (MainUserFragmentNew.levelThresholds[lvIndex+1]-MainUserFragmentNew.levelThresholds[lvIndex]-(credit - MainUserFragmentNew.levelThresholds[lvIndex])) + "成长值";
            SpannableString ss = new SpannableString(value);
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xffff6767);
            // Colours only the number. The prefix 升级还需 is 4 characters and the suffix 成长值 is 3, so
            // the span runs from index 4 to length - 3.
            ss.setSpan(highlightSpan, 4, value.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text is cleared and then appended, so the view keeps the coloured span.
            lvValueText.setText("");
            lvValueText.append(ss);

            // Percentage through the current level, using integer division: credit 160 between 100
            // and 300 gives 60 * 100 / 200 = 30.
            lvProgressBar.setProgress((credit - MainUserFragmentNew.levelThresholds[lvIndex])*100/(MainUserFragmentNew.levelThresholds[lvIndex + 1]-MainUserFragmentNew.levelThresholds[lvIndex]));
        }else{
            lvProgressBar.setProgress(100);
            lvEndText.setVisibility(View.GONE);
            lvValueText.setVisibility(View.GONE);
            lvEndValueText.setVisibility(View.GONE);
        }
        // Label of the phone row: 修改 when a mobile number is stored, 绑定 otherwise.
        if (StringUtils.isNotEmpty(userInfo.mobile)) {
            bindPhoneTipText.setText("修改");
        } else {
            bindPhoneTipText.setText("绑定");
        }
    }

    /**
     * tag is the view id of the birth or residence text. It selects the popup title, the
     * preselected values and which save runs on OK.
     */
    public void showAreaPopup(int tag){
        // Any previous popup is dismissed and dropped before a new one is made around the same
        // content view.
        if(areaPopup!=null)
        {
            if(areaPopup.isShowing())
                areaPopup.dismiss();
            areaPopup=null;
        }
        // The last argument true makes the popup focusable; the transparent background set below
        // goes with the outside-touchable flag.
        areaPopup = new PopupWindow(areaPopupView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        areaPopup.setBackgroundDrawable(new ColorDrawable(0));
        areaPopup.setAnimationStyle(R.style.AnimationPop);
        // Shown at the bottom, using a freshly inflated copy of the screen layout as the parent
        // view.
        areaPopup.showAtLocation(getLayoutInflater().inflate(R.layout.lay_userinf_activity,
                null), Gravity.BOTTOM, 0, 0);
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setTouchable(true);

        RelativeLayout l = (RelativeLayout) areaPopupView.findViewById(R.id.userinfo_pop);
        l.setVisibility(View.VISIBLE);
        TextView title = (TextView)areaPopupView.findViewById(R.id.userinfo_pop_birth_text);
        ImageView ok = (ImageView)areaPopupView.findViewById(R.id.userinfo_pop_ok);
        ImageView cancel = (ImageView)areaPopupView.findViewById(R.id.userinfo_pop_back);
        title.setText(tag == R.id.user_information_birth_text?"出生地":"居住地");
        // Cancel goes through onClick, which dismisses the popup.
        cancel.setOnClickListener(this);
        // Rebinds both wheels and preselects the stored area for this tag.
        setupWheels(tag);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedArea(tag);
            }
        });
    }

    /**
     * Runs once both permissions are granted; the image picker is created just before it.
     */
    private void initViews() {
        // 用户名
        usernameText = (TextView)findViewById(R.id.user_information_username_text);
        // 等级
        lvStartText = (TextView)findViewById(R.id.user_information_lv_start);
        lvStartValueText = (TextView)findViewById(R.id.user_information_lv_start_value);
        lvEndText = (TextView)findViewById(R.id.user_information_lv_end);
        lvEndValueText = (TextView)findViewById(R.id.user_information_lv_end_value);
        lvValueText = (TextView)findViewById(R.id.user_information_lv_value);
        lvProgressBar = (ProgressBar)findViewById(R.id.user_information_progress);
        // 头像
        avatarView = (ImageView)findViewById(R.id.user_information_icon);
        // Tapping the avatar opens the image picker through onClick.
        avatarView.setOnClickListener(this);
        ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
        // The avatar is sized to 3/5 of baseSize, the same size refreshViews requests from
        // GlideHelper.
        lp.height = baseSize*3/5;
        lp.width = baseSize*3/5;
        avatarView.requestLayout();
        // 加入时间
        joinTimeText = (TextView)findViewById(R.id.user_information_jointime_text);
        // 电子邮箱
        emailText = (TextView)findViewById(R.id.user_information_emil_text);
        // 性别
        sexText = (TextView)findViewById(R.id.user_information_sex_text);
        // 出生地
        birthText = (TextView)findViewById(R.id.user_information_birth_text);
        // 居住地
        liveText = (TextView)findViewById(R.id.user_information_live_text);
        // 个性签名
        signatureText = (TextView)findViewById(R.id.user_information_Signature_text);
        // 会员信息
        vipValueText = (TextView) findViewById(R.id.myusercenter_vip_value);
        vipLayout = findViewById(R.id.myusercenter_vip_lay);
        bindPhoneTipText = (TextView) findViewById(R.id.myusercenter_bind_phone_text_tip);
        // Order: VIP status request first, then the screen filled from the cached session, then a
        // fresh fetch whose broadcast refreshes the screen again.
        loadVipStatus();
        // Errors from missing or malformed cached fields are only logged, so the screen still
        // opens and the server fetch below still runs.
        try {
            refreshViews();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        //从网络获取
        fetchUserInfo();
    }

    /**
     * 请求会员申请状态
     */
    private void loadVipStatus() {
        // The result is a status string. -2 shows the apply label and makes the row clickable, -1
        // shows under review, 1 shows certified, and null or anything else leaves the label empty.
        ApiClient.getVipStatus(this, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String status = (String) obj;
                if (null == status) {
                    vipValueText.setText("");
                    return;
                }
                if (status.equals("-2")) {
                    vipValueText.setText("申请");
                    // Only this status wires the row to onClick, which opens the certification
                    // screen for result 1011.
                    vipLayout.setOnClickListener(activity);
                } else if (status.equals("-1")) {
                    vipValueText.setText("审核中");
                    // The review and certified states remove the row's compound drawables and set
                    // a 10dp right padding in their place.
                    vipValueText.setPadding(0, 0, UiUtils.dip2px(activity, 10.0F), 0);
                    vipValueText.setCompoundDrawables(null, null, null, null);

                } else if (status.equals("1")) {
                    vipValueText.setText("已认证");
                    vipValueText.setPadding(0, 0, UiUtils.dip2px(activity, 10.0F), 0);
                    vipValueText.setCompoundDrawables(null, null, null, null);
                } else {
                    vipValueText.setText("");
                }
            }

            @Override
            public void onFailure(int status) {

            }
        });
    }

    /**
     * 提交出生地
     */
    public void saveBirthArea(){
        showProgressDialog(this, null, null);
        // Reads the wheel positions. The names are captured as final values so the callback stores
        // exactly what was sent.
        final String province = provinces.get(provinceIndex);
        final String city = cities.get(provinceIndex).get(cityIndex);
        ApiClient.updateBirthplace(this, UserSession.getUid(), province, city, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissProgressDialog();
                int statusCode = 0;
                try {
                    // Success requires the response to parse as 1. A null or unparsable response
                    // leaves 0 and counts as a failure.
                    statusCode = Integer.valueOf(obj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(statusCode==1){
                    UiUtils.showToast(UserInformationActivity.this, "修改成功");
                    // Only session fields change here; the broadcast then redraws the screen from
                    // the session.
                    UserSession.setField("birthprovince", province);
                    UserSession.setField("birthcity", city);
                    sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
                }else {
                    UiUtils.showToast(UserInformationActivity.this, "修改失败");
                }
            }

            @Override
            public void onFailure(int status) {
                dismissProgressDialog();
                UiUtils.showToast(UserInformationActivity.this, "网络超时，请稍后再试...");
            }
        });
    }
    /**
     * 提交居住地并更新本地缓存
     */
    public void saveLiveArea(){
        showProgressDialog(this, null, null);
        final String province = provinces.get(provinceIndex);
        final String city = cities.get(provinceIndex).get(cityIndex);
        ApiClient.updateResidence(this, UserSession.getUid(), province, city, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissProgressDialog();
                int statusCode = 0;
                try {
                    statusCode = Integer.valueOf(obj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(statusCode==1){
                    UiUtils.showToast(UserInformationActivity.this, "修改成功");
                    UserSession.setField("resideprovince", province);
                    UserSession.setField("residecity", city);
                    // Unlike the birthplace save, this also writes the updated session user to
                    // UserInfoStore.
                    UserInfoStore.save(getApplicationContext(), (UserInfoData)UserSession.getUserInfo());
                    sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
                }else {
                    UiUtils.showToast(UserInformationActivity.this, "修改失败");
                }
            }

            @Override
            public void onFailure(int status) {
                dismissProgressDialog();
                UiUtils.showToast(UserInformationActivity.this, "网络超时，请稍后再试...");
            }
        });
    }

    /**
     * tag is -1 for the first setup after loading, or the id of the birth or residence text whose
     * stored area should be preselected.
     */
    public void setupWheels(int tag){
        // Set provinces wheel
        WheelView wheelProvinces = (WheelView) areaPopupView.findViewById(R.id.country);
        wheelProvinces.setVisibleItems(7);
        wheelProvinces.setAdapter(new WheelAdapter<String>(provinces));

        // Set cities wheel
        final WheelView wheelCities = (WheelView) areaPopupView.findViewById(R.id.city);
        wheelCities.setVisibleItems(7);
        // 没有下级的默认是全部下级,防止数组越界
        if(cities.get(0).size() == 1){
            cities.set(0,(ArrayList<String>)areas.get(0).get(0) );
        }
        wheelCities.setAdapter(new WheelAdapter<String>(cities.get(0)));
        wheelCities.setCurrentItem(0);
        // Changing the province rebuilds the city wheel from that province's list and records
        // provinceIndex.
        wheelProvinces.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(cities.get(newValue).size() == 1){
                    cities.set(newValue,(ArrayList<String>)areas.get(newValue).get(0) );
                }
                wheelCities.setAdapter(new WheelAdapter<String>(cities.get(newValue)));
                wheelCities.setCurrentItem(0);
                provinceIndex = newValue;
            }
        });
        wheelCities.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                cityIndex = newValue;
            }
        });
        wheelProvinces.setCurrentItem(0);
        // Preselection needs a cached user and a known tag; an empty stored province or city
        // leaves the wheels on the first item.
        if(tag != -1 && userInfo != null){
            String city = null;
            String province = null;
            if(tag == R.id.user_information_birth_text){
                city = userInfo.birthcity;
                province = userInfo.birthprovince;
            }else if(tag == R.id.user_information_live_text){
                city = userInfo.residecity;
                province = userInfo.resideprovince;
            }
            if(StringUtils.isEmpty(city) || StringUtils.isEmpty(province)){
                return;
            }
            // This local index shadows the field; the field is updated only by the province
            // wheel's listener.
            int provinceIndex = -1;
            for(int i = 0; i < provinces.size(); i++){
                if(provinces.get(i).equals(province)){
                    wheelProvinces.setCurrentItem(i);
                    provinceIndex = i;
                    break;
                }
            }
            // The stored province is not in the list, so both wheels go back to the first item.
            if(provinceIndex < 0){
                wheelProvinces.setCurrentItem(0);
                wheelCities.setCurrentItem(0);
                return;
            }
            // The city is searched only within the matched province's list; with no match, the
            // city wheel stays where it is.
            for(int i = 0; i < cities.get(provinceIndex).size(); i++){
                if(cities.get(provinceIndex).get(i).equals(city)){
                    wheelCities.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * 从本地文件加载省市区数据
     */
    class AddressLoadTask extends AsyncTask<Integer, Integer, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Integer... params) {
            // Reads the three serialized lists from app-private files and replaces the field lists
            // wholesale. onPostExecute does not use the returned value.
            areas = (ArrayList<ArrayList<ArrayList<String>>>) FileUtils.readObject(MSCApp.instance, "address.areas", Context.MODE_PRIVATE);
            cities = (ArrayList<ArrayList<String>>) FileUtils.readObject(MSCApp.instance, "address.citys", Context.MODE_PRIVATE);
            provinces = (ArrayList<String>) FileUtils.readObject(MSCApp.instance, "address.provinces", Context.MODE_PRIVATE);
            return provinces;
        }

        @Override
        protected void onPostExecute(ArrayList<String> provinces) {
            // Runs on the main thread; -1 builds the wheels with no preselection.
            setupWheels(-1);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the certification screen opened with 1011 only reloads the VIP status.
        if (requestCode == 1011) {
            loadVipStatus();
            return;
        }
        // Other results go to the image picker; only request code 3032 with an existing file is
        // uploaded.
        File iconFile = imagePicker.handleActivityResult(requestCode, resultCode, data);
        if(iconFile!=null && iconFile.exists()){
            if (requestCode == 3032){
                uploadAvatar(iconFile);
            }
        }
    }

    /**
     * 上传图像到服务器
     */
    private void uploadAvatar(File file){
        showProgressDialog(this, null, null);
        final String uid = UserSession.getUid();
        ApiClient.uploadAvatar(this, uid, file, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A result containing http is taken as the new avatar URL.
                String result = obj.toString();
                if(result.contains("http")){
                    // 清除该地址的图片缓存
                    Picasso.with(UserInformationActivity.this).invalidate(result);
                    UiUtils.showToast(UserInformationActivity.this, "头像更新成功");
                    // Both avatar fields are set; after broadcast 4, refreshViews reloads the
                    // image from star_avatar.
                    UserSession.setField("avatar", result);
                    UserSession.setField("star_avatar", result);
                    sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
                }else{
                    UiUtils.showToast(UserInformationActivity.this, "头像更新失败");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int status) {
                dismissProgressDialog();
                UiUtils.showToast(UserInformationActivity.this, "网络超时，请稍后再试...");
            }
        });
    }

    /**
     * Shows the back button and the title 账号管理; the back button routes to onClick, which closes
     * the screen.
     */
    protected boolean setupBanner() {
        TextView tvCenter = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView imgBack = (ImageView) findViewById(R.id.base_banner_back_left);
        imgBack.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText("账号管理");
        imgBack.setOnClickListener(this);
        return true;
    }

    @Override
    public void handleBack() {
        finish();
    }

    /**
     * tag selects which save runs. The popup is dismissed right away, before the request finishes.
     */
    public void saveSelectedArea(int tag){
        if(tag == R.id.user_information_birth_text)
        {
            saveBirthArea( );
        }else if(tag == R.id.user_information_live_text){
            saveLiveArea();
        }
        areaPopup.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_pop_back:
                areaPopup.dismiss();
                break;
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.user_information_icon:
                imagePicker.showPicker(null, true);
                break;
            case R.id.user_information_username_text_lay:
                // This one uid goes straight to the rename screen without the server check.
                if (UserSession.getUid().equals("8341388")) {
                    Intent intent4 = new Intent(activity, UpdateUserName.class);
                    startActivity(intent4);
                    return;
                }
                // The loading state stays until the nickname check answers.
                showLoading(STATE_LOADING);
                CommentApi.checkNicknameUpdate(activity, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A response that arrives after the user cancelled the loading state is
                        // ignored.
                        if(!loadingCanceled)
                        {
                            hideLoading();
                            HashMap<String,String> hashMap = (HashMap<String,String>)obj;
                            // An empty map, a missing isUpdate or an unknown value is treated as a
                            // failure: loading is hidden and a request-failed toast is shown.
                            if(hashMap==null||hashMap.isEmpty())
                            {
                                onFailure(-98);
                                return;
                            }
                            String state = hashMap.get("isUpdate");
                            if(StringUtils.isEmpty(state))
                            {
                                onFailure(-98);
                                return;
                            }
                            // 1 allows a rename after a confirm dialog, 0 shows the remaining days
                            // from surplusDay, and -1 means a server error.
                            if(state.equals("1"))
                            {
                                DialogUtils.showDialog(activity , "提示","昵称在30天内只能修改一次，修改成功后需要重新登录。",  "修改","取消",
                                        new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onClick() {
                                                Intent intent4 = new Intent(activity, UpdateUserName.class);
                                                startActivity(intent4);
                                            }
                                        }, null );
                            }else if(state.equals("0")){
                                DialogUtils.showDialog(activity , "提示",hashMap.get("surplusDay")+"天后可以再次修改昵称。",
                                        "知道了","",null, null );
                            }else if(state.equals("-1")){
                                UiUtils.showToast(activity , "服务器错误！"  );
                            }else{
                                onFailure(-98);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        hideLoading();
                        UiUtils.showToast(activity , "请求失败"  );
                    }
                });
                break;
            case R.id.user_information_birth_text_lay:
                showAreaPopup(R.id.user_information_birth_text);
                break;
            case R.id.user_information_live_text_lay:
                showAreaPopup(R.id.user_information_live_text);
                break;
            case R.id.user_information_sex_text_lay:
                Intent intent1 = new Intent(this, UserSexUpdateActivity.class);
                startActivity(intent1);
                break;
            case R.id.user_information_Signature_text_lay:
                Intent sign = new Intent(this, UserSignatureUpdateActivity.class);
                // Passes the shown text, trimmed, together with signatureState, since the text is
                // the placeholder when the state is 0.
                sign.putExtra("Sign", signatureText.getText().toString().trim());
                sign.putExtra("state", signatureState);
                startActivity(sign);
                break;
            case R.id.user_information_emil_text_lay:
                Intent intent3 = new Intent(this, UpdateUserEmilActivity.class);
                intent3.putExtra("emil", (String)UserSession.getField("email"));
                startActivity(intent3);
                break;
            case R.id.myusercenter_address_lay:
                Intent intent21 = new Intent(activity, EventUserInfoInput.class);
                intent21.putExtra("from", "UserInformationActivity");
                startActivity(intent21);
                break;
            case R.id.myusercenter_vip_lay:
                Intent intentLuckyAuth =
                        new Intent(activity, LuckyGrowupAuthentication.class);
                // Started for result 1011, so onActivityResult reloads the VIP status on return.
                startActivityForResult(intentLuckyAuth, 1011);
                break;
            case R.id.myusercenter_bind_phone_lay:
                Intent intent213 = new Intent(activity, ThirdBindActivity.class);
                intent213.putExtra("is_bind_phone", true);
                startActivity(intent213);
                break;
            case R.id.myusercenter_bind_third_lay:
                Intent intent22 = new Intent(activity, ThirdBindActivity.class);
                startActivity(intent22);
                break;
            case R.id.myusercenter_reset_pass_lay:
                Intent intent23 = new Intent();
                // With a mobile number, the password is reset directly. Without one, the bind
                // screen opens with both the reset and the bind flags.
                if (StringUtils.isNotEmpty(userInfo.mobile)){
                    intent23.setClass(activity, ResetPassWordActivity.class);
                } else {
                    intent23.setClass(activity, ThirdBindActivity.class);
                    intent23.putExtra("is_reset_password",true);
                    intent23.putExtra("is_bind_phone", true);
                }
                startActivity(intent23);
                break;
        }
    }

    @Override
    public void onAction(int msgWhat, Intent intent) {
        // Messages 4 and 5 redraw the screen from the session and log any error, as initViews
        // does; message 3 closes this screen.
        switch (msgWhat) {
            case 4:
            case 5:
                try{
                    refreshViews();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        CenterBroadcastReceiver.requireInstance().removeListener(this);
    }
}
