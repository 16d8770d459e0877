/*
 * Form screen for editing a delivery name, phone, province/city/district region and street
 * address, returning the saved values to the caller. start checks login and opens the screen for a
 * result with request code 14; onCreate prefills the form from the passed model. The region picker
 * loads three nested lists from CacheStore on a background task and then shows a popup wheel. The
 * wheel steps through levels -1 (province), 0 (city), 1 (district) and 2 (commit), and its
 * listener writes the selected index for the current level. save validates the input, skips the
 * network when nothing changed, and otherwise posts the fields and returns them as extras with
 * RESULT_OK.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.UserInfoOtherModle;
import com.valdadex.android.util.CacheStore;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.wheel.WheelAdapter;
import com.valdadex.android.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateUserAddress extends MscBaseActivity {

    /**
     * When not logged in, it hands off to the login flow and returns false without opening the
     * form. Callers should match request code 14 in onActivityResult.
     */
    public static boolean start(Activity activity, UserInfoOtherModle userInfo) {
        if (activity == null) return false;
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            return false;
        }
        Intent intent = new Intent(activity, UpdateUserAddress.class);
        intent.putExtra("info", userInfo);
        activity.startActivityForResult(intent, 14);
        return true;
    }

    private EditText nameEdit, phoneEdit, addressDetailEdit;
    private TextView addressView;
    private ImageView nameDeleteButton, phoneDeleteButton, addressDeleteButton;
    private UserInfoOtherModle userInfo;
    /**
     * The current region selection. It is seeded from the model and replaced only when the picker
     * reaches level 2; save reads these fields, not the label text.
     */
    private String province, city, district;

    /**
     * Shared by all three text watchers. Each watcher's onTextChanged stores the sequence, and the
     * same watcher's afterTextChanged reads it right away to toggle that field's delete button.
     */
    private CharSequence lastInput = null;
    /**
     * Start time of the last area load, in ms; onPostExecute resets it to 0.
     */
    private long lastAreaClickTime = 0;

    /**
     * The provinces list starts empty, so the first tap always loads. Throttle example: with a
     * load started at t=10000, a tap at 12500 sees 10000 > 9500 and is ignored, while a tap at
     * 13500 sees 10000 > 10500 as false and starts a new load.
     */
    private void showAreaPicker() {
        if (provinces != null && !provinces.isEmpty()) {
            showAreaPopup();
        } else {
            // 3 秒内不重复加载地区数据
            if (lastAreaClickTime > System.currentTimeMillis() - 3000) return;
            lastAreaClickTime = System.currentTimeMillis();
            new AreaLoadTask().execute();
        }
    }

    class AreaLoadTask extends AsyncTask<Integer, Integer, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Integer... params) {
            // All three lists are replaced from the worker thread. The popup reads them only after
            // onPostExecute posts to the main-thread handler.
            areas = (ArrayList<ArrayList<ArrayList<String>>>) CacheStore.load(MscApp.instance, "address.areas", 0);
            cities = (ArrayList<ArrayList<String>>) CacheStore.load(MscApp.instance, "address.citys", 0);
            provinces = (ArrayList<String>) CacheStore.load(MscApp.instance, "address.provinces", 0);
            return provinces;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Clearing the throttle lets the next tap retry at once. The popup is opened only when
            // the cache returned a province list.
            lastAreaClickTime = 0;
            if (result == null) return;
            // The popup opens through message 1 on the handler rather than by a direct call.
            handler.sendEmptyMessage(1);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Only message 1 does anything.
            if (msg.what == 1) showAreaPopup();
        }
    };

    private void confirmExit() {
        // Save runs save(), which keeps the screen open if validation or the request fails.
        // Don't-save closes without setting a result.
        DialogUtil.showDialog(this, "", "是否保存编辑？", "保存", "不保存",
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick() {
                        save();
                    }
                },
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                },
                null);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void save() {
        // Dismissing first also resets level to -1, so the next picker opens at the province
        // stage.
        dismissAreaPopup();
        String realname = nameEdit.getText().toString().trim();
        String tel = phoneEdit.getText().toString().trim();
        String address = addressDetailEdit.getText().toString().trim();
        if (StringUtils.isEmpty(realname)) {
            ToastUtil.showToast(this, "请填写姓名！");
            return;
        }
        if (StringUtils.isEmpty(tel)) {
            ToastUtil.showToast(this, "请填写手机号！");
            return;
        }
        // The phone only needs 11 or more characters. For example, a 10-character entry is
        // rejected and 11 characters pass; digits are not checked here.
        if (StringUtils.isEmpty(tel) || tel.length() < 11) {
            ToastUtil.showToast(this, "手机号输入有误！");
            return;
        }
        // District may be empty; only province and city are required.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
            ToastUtil.showToast(this, "请选择所在城市！");
            return;
        }
        if (StringUtils.isEmpty(address)) {
            ToastUtil.showToast(this, "请填写详细地址！");
            return;
        }

        // When nothing changed, the screen reports success and closes with no request and no
        // result set, so the caller receives RESULT_CANCELED. The region is compared as one
        // concatenated string.
        if (realname.equals(userInfo.realname)
                && tel.equals(userInfo.tel)
                && (province + city + district).equals(userInfo.province + userInfo.city + userInfo.district)
                && address.equals(userInfo.address)) {
            ToastUtil.showToast(activity, "保存成功！");
            finish();
            return;
        }

        showLoading();
        // The params map is reused across save attempts, so it is cleared before it is refilled.
        params.clear();
        params.put("realname", realname);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", address);
        params.put("tel", tel);
        MscHttp.postMap(activity, "user_editUserAddress", params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                ToastUtil.showToast(activity, "保存成功！");
                Intent intent = new Intent();
                intent.putExtra("realname", realname);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("district", district);
                intent.putExtra("address", address);
                intent.putExtra("tel", tel);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg, int code) {
                hideProgress();
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_event_userinfo);
        setBannerTitle("修改收货地址", false);

        TextView rightButton = (TextView) this.findViewById(R.id.base_banner_righttext);
        rightButton.setText("保存");
        rightButton.setVisibility(View.VISIBLE);
        // The banner's right text and the bottom OK button both run the same save.
        rightButton.setOnClickListener(v -> save());
        this.findViewById(R.id.event_userinfo_ok).setOnClickListener(v -> save());

        this.findViewById(R.id.base_banner_lefttext).setOnClickListener(v -> confirmExit());

        // Must come before the prefill below, because setText fires the text watchers, which use
        // the delete-button fields assigned here.
        initViews();

        userInfo = (UserInfoOtherModle) getIntent().getSerializableExtra("info");
        // With no extra, the form stays blank and province, city and district stay null, so save
        // will require a region choice.
        if (userInfo == null) {
            userInfo = new UserInfoOtherModle();
            return;
        }
        nameEdit.setText(userInfo.getRealname());
        // Places the cursor at the end of the prefilled name.
        nameEdit.setSelection(userInfo.getRealname().length());
        phoneEdit.setText(userInfo.getTel());
        addressView.setText(userInfo.getReceivingAddressEdit());
        addressDetailEdit.setText(userInfo.getAddress());

        province = userInfo.province;
        city = userInfo.city;
        district = userInfo.district;
    }

    /**
     * cities is indexed by province; areas is indexed by province and then by city. All three stay
     * empty until AreaLoadTask replaces them.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<ArrayList<ArrayList<String>>>();
    private PopupWindow areaPopup;
    // 选择级别：-1 省份，0 城市，1 县(区)，2 完成
    private int level = 0;
    private TextView popupTitleView;
    private ArrayList<String> currentItems = new ArrayList<String>();
    private WheelView wheelView;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    private View popupView;
    private HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * The popup view is inflated once and reused, but a new PopupWindow is built on each call. The
     * window is dimmed to 0.7 alpha while the popup is shown and restored to 1 on dismiss.
     */
    public void showAreaPopup() {
        if (popupView == null) {
            popupView = getLayoutInflater().inflate(R.layout.lay_area_pop, null);
        }

        // Also sets level to -1, so every opening starts the wheel at the province stage whatever
        // level held before.
        dismissAreaPopup();
        MscTools.hideKeyboard(getWindow().getDecorView(), this);

        areaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        areaPopup.setBackgroundDrawable(new ColorDrawable(0));
        areaPopup.setAnimationStyle(R.style.pop_translate_from_bottom);
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setTouchable(true);
        MscTools.setWindowAlpha(getWindow(), 0.7f);
        areaPopup.setOnDismissListener(() -> MscTools.setWindowAlpha(getWindow(), 1f));
        areaPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        popupTitleView = (TextView) popupView.findViewById(R.id.city_pop_type_text);
        // OK advances one level and redraws. An IndexOutOfBoundsException from the list lookups is
        // caught and printed instead of ending the app.
        popupView.findViewById(R.id.city_pop_ok).setOnClickListener(v -> {
            level++;
            try {
                refreshWheel();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        });
        // Back closes the popup and drops the in-progress choice; the earlier province, city and
        // district stay, since only level 2 writes them.
        popupView.findViewById(R.id.city_pop_back).setOnClickListener(v -> dismissAreaPopup());

        try {
            refreshWheel();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets level even when no popup exists, and clears the reference so showAreaPopup builds a
     * fresh window.
     */
    public void dismissAreaPopup() {
        level = -1;
        if (areaPopup != null) {
            if (areaPopup.isShowing()) areaPopup.dismiss();
            areaPopup = null;
        }
    }

    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.event_userinfo_name);
        nameDeleteButton = (ImageView) findViewById(R.id.event_userinfo_name_delete);
        phoneEdit = (EditText) findViewById(R.id.event_userinfo_phone);
        phoneDeleteButton = (ImageView) findViewById(R.id.event_userinfo_phone_delete);
        addressView = (TextView) findViewById(R.id.event_userinfo_adr);
        addressDetailEdit = (EditText) findViewById(R.id.event_userinfo_adrinfo);
        addressDeleteButton = (ImageView) findViewById(R.id.event_userinfo_adrinfo_delete);

        addressView.setOnClickListener(view -> showAreaPicker());
        nameDeleteButton.setOnClickListener(v -> nameEdit.setText(""));
        phoneDeleteButton.setOnClickListener(v -> phoneEdit.setText(""));
        addressDeleteButton.setOnClickListener(v -> addressDetailEdit.setText(""));

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastInput = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameDeleteButton.setVisibility(lastInput != null && lastInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastInput = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneDeleteButton.setVisibility(lastInput != null && lastInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        addressDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastInput = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                addressDeleteButton.setVisibility(lastInput != null && lastInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Fills the wheel for the current level. The province, city and district indices come from the
     * wheel listener installed at the province stage.
     */
    public void refreshWheel() {
        if (wheelView == null) {
            wheelView = (WheelView) popupView.findViewById(R.id.city_pop_list);
        }
        currentItems.clear();
        switch (level) {
            case 0:
                // A province with exactly one city skips the city stage: level becomes 1,
                // cityIndex becomes 0, and the recursion shows that city's districts directly.
                if (cities.get(provinceIndex).size() == 1) {
                    level++;
                    cityIndex = 0;
                    refreshWheel();
                    return;
                }
                popupTitleView.setText("请选择城市");
                currentItems.addAll(cities.get(provinceIndex));
                wheelView.setAdapter(null);
                wheelView.setAdapter(new WheelAdapter<String>(currentItems));
                wheelView.setCurrentItem(0);
                // The index is reset to 0 to match setCurrentItem(0), so pressing OK without
                // scrolling picks the first entry.
                cityIndex = 0;
                break;
            case 1:
                popupTitleView.setText("请选择县(区)");
                currentItems.addAll(areas.get(provinceIndex).get(cityIndex));
                wheelView.setAdapter(null);
                wheelView.setAdapter(new WheelAdapter<String>(currentItems));
                wheelView.setCurrentItem(0);
                districtIndex = 0;
                break;
            case 2:
                province = provinces.get(provinceIndex);
                city = cities.get(provinceIndex).get(cityIndex);
                // District falls back to an empty string when its list is null or too short. For
                // example, a list of size 3 with districtIndex 3 yields "".
                district = areas.get(provinceIndex).get(cityIndex) != null && areas.get(provinceIndex).get(cityIndex).size() > districtIndex ? areas.get(provinceIndex).get(cityIndex).get(districtIndex) : "";
                addressView.setText(province + city + district);
                // The title is reset for the next opening; dismissAreaPopup below sets level back
                // to -1.
                popupTitleView.setText("请选择省份");
                dismissAreaPopup();
                break;
            // Handles -1 and any value other than 0, 1 or 2. It lists provinces with 7 visible
            // rows, resets provinceIndex to 0 and installs the change listener, which routes each
            // new index to the field for the level that is current when the wheel moves.
            default:
                currentItems.addAll(provinces);
                wheelView.setVisibleItems(7);
                wheelView.setAdapter(new WheelAdapter<String>(currentItems));
                wheelView.setCurrentItem(0);
                provinceIndex = 0;
                wheelView.setOnWheelChangedListener((wheel, oldValue, newValue) -> {
                    if (level == -1) {
                        provinceIndex = newValue;
                    } else if (level == 0) {
                        cityIndex = newValue;
                    } else if (level == 1) {
                        districtIndex = newValue;
                    }
                });
                break;
        }
    }
}
