/*
 * Collects a contact name, phone number, region and street address, prefills them from intent
 * extras or from the server's default address, and returns the edited values to the caller.
 * onCreate reads the intent, starts a background load of cached province, city and district lists,
 * and prefills the form. The loading indicator closes once both of those finish, which the
 * areasLoaded flag tracks. Tapping the region text opens a popup wheel that steps through
 * province, city and district using pickerLevel and the three index fields. Saving validates the
 * fields, then returns them directly as the activity result (order flow) or sends them to the
 * server first.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvalor.bean.UserInfoBean;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.wheel.OnWheelChangedListener;
import com.solvalor.widget.wheel.WheelAdapter;
import com.solvalor.widget.wheel.WheelView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "from" extra switches between event mode (event title and OK button) and address-edit mode
 * (banner save text and the third hint).
 */
public class EventUserInfoInput extends BaseActivity {

    /**
     * Values the form was filled with; saveUserInfo compares against them to skip saving when
     * nothing changed. Stays null if no default address arrives.
     */
    private UserInfoBean userInfo = null;

    //滚轮控件
    View areaPopupView;
    /**
     * Looked up from areaPopupView on the first updateWheel call and kept for later openings of
     * the picker.
     */
    WheelView cityWheel;
    TextView cityPopTitle;
    /**
     * Positions chosen on the wheel for each level, written by the wheel's change listener and
     * reset to 0 whenever a level's list is shown; they index provinces, cities and areas.
     */
    int provinceIndex;
    int cityIndex;
    int districtIndex;
    PopupWindow popupWindow;

    private EditText nameEdit, phoneEdit, addressInfoEdit;

    private ImageView nameDeleteButton;

    private ImageView phoneDeleteButton;

    private ImageView addressDeleteButton;

    private TextView okButton;

    private TextView addressText;

    private String province;
    private String city;
    private String district;
    private String addressId;
    String fromPage;

    private MSCApp app;

    // the loading indicator is dismissed once both the area lists and the address are ready
    private boolean areasLoaded = false;

    /**
     * Set from the from_order extra; in this mode the form is prefilled from extras and saving
     * returns the values without a server call.
     */
    private boolean fromOrder = false;

    /**
     * Shared by the three TextWatchers: onTextChanged stores the text and afterTextChanged of the
     * same field reads it right after, so each watcher sees its own field's text.
     */
    private CharSequence currentText = null;

    /**
     * Parallel nested lists: cities.get(p) holds province p's cities and areas.get(p).get(c) the
     * districts of city c, so one provinceIndex/cityIndex pair indexes all three. AreaLoadTask
     * replaces them.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<ArrayList<ArrayList<String>>>();

    // -1: provinces shown, 0: cities shown, 1: districts shown, 2: selection done
    private int pickerLevel = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_event_userinfo);

        app = (MSCApp) getApplicationContext();

        fromOrder = getIntent().getBooleanExtra("from_order", false);

        // initBanner must run before initViews, because it sets fromPage, which initViews reads to
        // choose event or address-edit mode.
        initBanner();
        showLoading(STATE_LOADING);

        initViews();

        // Inflated once here; every picker popup reuses this view.
        areaPopupView = getLayoutInflater().inflate(R.layout.lay_area_pop, null);

        // Runs alongside the prefill started inside initViews; whichever of the two finishes
        // second dismisses the loading indicator.
        AreaLoadTask areaLoader = new AreaLoadTask();
        areaLoader.execute();
    }

    /**
     * Reads the three region lists from local storage off the UI thread; the fields are assigned
     * on the background thread and read later by the picker.
     */
    class AreaLoadTask extends AsyncTask<Integer, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Integer... arg0) {

            // The readObject results are cast unchecked, so the stored files must hold lists
            // shaped as the fields declare.
            areas = (ArrayList<ArrayList<ArrayList<String>>>) FileUtils.readObject(app, "address.areas", 0);
            cities = (ArrayList<ArrayList<String>>) FileUtils.readObject(app, "address.citys", 0);
            provinces = (ArrayList<String>) FileUtils.readObject(app, "address.provinces", 0);

            return provinces;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            onAreasLoaded(result);
        }

        protected void onAreasLoaded(ArrayList<String> result) {

            // Two-party latch shared with fillAddressFields: the first of the two to run flips
            // areasLoaded to true, and the second sees true and dismisses the loading indicator.
            if(areasLoaded) {

                dismissLoading();
            }
            else {

                areasLoaded = !areasLoaded;
            }
        }
    }

    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.event_userinfo_name);
        nameDeleteButton = (ImageView) findViewById(R.id.event_userinfo_name_delete);
        phoneEdit = (EditText) findViewById(R.id.event_userinfo_phone);
        phoneDeleteButton = (ImageView) findViewById(R.id.event_userinfo_phone_delete);
        addressText = (TextView) findViewById(R.id.event_userinfo_adr);
        addressInfoEdit = (EditText) findViewById(R.id.event_userinfo_adrinfo);
        addressDeleteButton = (ImageView) findViewById(R.id.event_userinfo_adrinfo_delete);
        okButton = (TextView) findViewById(R.id.event_userinfo_ok);

        addressText.setOnClickListener(this);
        nameDeleteButton.setOnClickListener(this);
        phoneDeleteButton.setOnClickListener(this);
        addressDeleteButton.setOnClickListener(this);

        // Any from value other than UserInformationActivity, including none, gives event mode with
        // the OK button active; address-edit mode hides the first two hints and OK, leaving the
        // banner's save text.
        if (StringUtils.isEmpty(fromPage) || !fromPage.equals("UserInformationActivity")) {

            okButton.setOnClickListener(this);
            addressId = getIntent().getStringExtra("id");
        } else {
            findViewById(R.id.event_userinfo_hint1).setVisibility(View.GONE);
            findViewById(R.id.event_userinfo_hint2).setVisibility(View.GONE);
            findViewById(R.id.event_userinfo_hint3).setVisibility(View.VISIBLE);
            addressId = "-1";
            okButton.setVisibility(View.GONE);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button shows only while the field has at least one character, so
                // clearing the field through the button also hides it.
                if (currentText != null && currentText.length() > 0) {
                    nameDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    nameDeleteButton.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentText != null && currentText.length() > 0) {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.GONE);
                }
            }
        });

        addressInfoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentText != null && currentText.length() > 0) {
                    addressDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    addressDeleteButton.setVisibility(View.GONE);
                }
            }
        });

        // The order flow prefills from intent extras right away; otherwise the default address is
        // fetched, and fillAddressFields runs when it arrives.
        if (fromOrder) {
            Intent intent = getIntent();
            userInfo = new UserInfoBean();
            userInfo.realname = intent.getStringExtra("realname");
            userInfo.tel = intent.getStringExtra("tel");
            userInfo.province = intent.getStringExtra("province");
            userInfo.city = intent.getStringExtra("city");
            userInfo.district = intent.getStringExtra("district");
            userInfo.address = intent.getStringExtra("address");
            fillAddressFields();
        } else {
            loadDefaultAddress();
        }
    }

    public void fillAddressFields() {

        // Counts as the address side of the latch described in AreaLoadTask.onAreasLoaded.
        if (areasLoaded) {
            dismissLoading();
        }
        else {
            areasLoaded = !areasLoaded;
        }

        nameEdit.setText(userInfo.realname);
        phoneEdit.setText(userInfo.tel);

        province = userInfo.province;
        city = userInfo.city;
        // A missing district or the literal string "null" becomes empty, so it does not appear in
        // the region text.
        district =  (!StringUtils.isEmpty(userInfo.district) && !userInfo.district.equals("null")) ?
            userInfo.district : "";

        // The region text is the plain concatenation: province A, city B and district C show as
        // ABC.
        addressText.setText(province + city + district);

        addressInfoEdit.setText(userInfo.address);
    }

    public void saveUserInfo() {
        // Straight apostrophes are replaced by a typographic left quote in all three fields before
        // the checks and the save.
        final String name = nameEdit.getText().toString().trim().replace("'",
                "‘");
        final String phone = phoneEdit.getText().toString().trim().replace("'",
                "‘");
        String address = addressInfoEdit.getText().toString().trim().replace("'",
                "‘");
        if (StringUtils.isEmpty(name)) {
            UiUtils.showToast(this, "请填写姓名！");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            UiUtils.showToast(this, "请填写手机号！");
            return;
        } else if (!StringUtils.isEmpty(phone) && phone.length() < 11) {
            UiUtils.showToast(this, "手机号输入有误！");
            return;
        }
        // District may stay empty; only province and city are required, and only the picker or the
        // prefill sets them.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
            UiUtils.showToast(this, "请选择所在城市！");
            return;
        }
        if (StringUtils.isEmpty(address)) {
            UiUtils.showToast(this, "请填写详细地址！");
            return;
        }

        // If the values match what was prefilled, nothing is sent and the activity closes with a
        // success toast; the region is compared as the concatenated strings.
        if (userInfo != null && name.equals(userInfo.realname)
                && phone.equals(userInfo.tel)
                && (province + city + district).equals(userInfo.province
                + userInfo.city + userInfo.district)
                && address.equals(userInfo.address)) {
            UiUtils.showToast(this, "保存成功！");
            finish();
            return;
        }

        saveAddress(name.replace("'", "‘"), phone, province, city, district, address.replace("'",
                "‘"));

    }

    public void initBanner() {
        fromPage = getIntent().getStringExtra("from");
        TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backText = (ImageView) findViewById(R.id.base_banner_back_left);
        backText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(this);
        if (StringUtils.isEmpty(fromPage) || !fromPage.equals("UserInformationActivity")) {
            titleText.setText("参与活动");
        } else {
            titleText.setText("修改收货地址");
            TextView saveText = (TextView) findViewById(R.id.base_banner_text_right);
            saveText.setVisibility(View.VISIBLE);
            saveText.setText("保存");
            saveText.setOnClickListener(this);
        }
    }

    /**
     * Asks the server for the current user's default address. Every path except a successful parse
     * dismisses the indicator directly, without touching the areasLoaded latch.
     */
    public void loadDefaultAddress() {
        showLoading(STATE_LOADING);
        ApiClient.getDefaultAddress(this, UserSession.getUid(),
            new ResultCallback() {

                @Override
                public void onSuccess(Object notification) {
                    if (notification == null) {
                        dismissLoading();
                        return;
                    }
                    try {
                        // The response text must be a JSON object whose
                        // spaceuser_getDefaultAddress value holds the address object; a missing
                        // key throws JSONException, which is caught below.
                        JSONObject jsObj = new JSONObject(notification.toString());
                        userInfo = (UserInfoBean) JsonUtils.parseObject(jsObj.getString("spaceuser_getDefaultAddress"),
                                UserInfoBean.class);
                        if (userInfo == null) {
                            dismissLoading();
                            return;
                        }
                        userInfo.fix();
                        fillAddressFields();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLoading();
                    }

                }

                @Override
                public void onFailure(int errCode) {
                    dismissLoading();
                }
            });
    }

    /**
     * Both branches end with RESULT_OK and the same six extras; they differ only in whether the
     * server must confirm first.
     */
    public void saveAddress(final String realname, final String tel, final String province,
            final String city, final String district, final String address) {

        if (fromOrder) {
            UiUtils.showToast(this, "修改成功！");
            Intent intent = new Intent();
            intent.putExtra("realname", realname);
            intent.putExtra("tel", tel);
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
            intent.putExtra("address", address);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ApiClient.saveAddress(this, realname, tel, province, city, district, address,
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object notification) {
                        // Only a response whose text is exactly 1 counts as saved; anything else
                        // leaves the activity open so the user can retry.
                        if (notification != null && "1".equals(notification.toString())) {
                            UiUtils.showToast(EventUserInfoInput.this, "修改成功！");
                            Intent intent = new Intent();
                            intent.putExtra("realname", realname);
                            intent.putExtra("tel", tel);
                            intent.putExtra("province", province);
                            intent.putExtra("city", city);
                            intent.putExtra("district", district);
                            intent.putExtra("address", address);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            UiUtils.showToast(EventUserInfoInput.this, "保存失败，请稍后重试！");
                        }
                    }

                    @Override
                    public void onFailure(int errCode) {
                        UiUtils.showToast(EventUserInfoInput.this, "保存失败，请稍后重试！");
                    }
                });
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Save runs the full saveUserInfo validation, so a failed check shows its toast and keeps the
     * activity open; Don't save finishes without saving.
     */
    private void showExitDialog() {
        DialogUtils.showConfirmDialog(this, "是否保存编辑？", "保存", "不保存", new DialogUtils.DialogClickListener() {

            @Override
            public void onClick() {
                saveUserInfo();
            }
        }, new DialogUtils.DialogClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The banner save text and the OK button both lead to saveUserInfo; city_pop_back is the
        // picker popup's close button, wired in showAreaPicker.
        switch (v.getId()) {
        case R.id.event_userinfo_adr:
            showAreaPicker();
            break;

        case R.id.base_banner_back_left:
            showExitDialog();
            break;

        case R.id.base_banner_text_right:
        case R.id.event_userinfo_ok:
            saveUserInfo();
            break;

        case R.id.event_userinfo_adrinfo_delete:
            // Clearing the text also fires the field's TextWatcher, which hides this delete
            // button.
            addressInfoEdit.setText("");
            break;
        case R.id.event_userinfo_name_delete:
            nameEdit.setText("");
            break;
        case R.id.event_userinfo_phone_delete:
            phoneEdit.setText("");
            break;
        case R.id.city_pop_back:
            dismissAreaPicker();
            break;
        default:
            break;
        }
    }

    protected boolean initTitleBar() {
        return true;
    }

    @Override
    public void onTitleBack() {
        showExitDialog();
    }

    //城市联动，滚轮功能页
    public void showAreaPicker() {

        // Without the cached region lists there is nothing to pick from.
        if (provinces == null) return;

        // Closes any open popup and sets pickerLevel to -1, so the first updateWheel below shows
        // the province list.
        dismissAreaPicker();

        UiUtils.hideSoftInput(getWindow().getDecorView(), this);
        popupWindow = new PopupWindow(areaPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.AnimationPop);
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.lay_event_userinfo, null),
                Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        cityPopTitle = (TextView) areaPopupView.findViewById(R.id.city_pop_type_text);

        final ImageView okButton = (ImageView) areaPopupView.findViewById(R.id.city_pop_ok);
        final ImageView exitButton = (ImageView) areaPopupView.findViewById(R.id.city_pop_back);
        exitButton.setOnClickListener(this);

        // updateWheel indexes the nested lists directly; an IndexOutOfBoundsException is only
        // logged, and the wheel stays as it was.
        try {
            updateWheel();
        }
        catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Each OK tap advances one level: provinces (-1) to cities (0) to districts (1) to commit
        // (2).
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickerLevel++;
                try {
                    updateWheel();
                }
                catch(IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void dismissAreaPicker() {

        // Resetting to -1 makes the next opening of the picker start again at provinces.
        pickerLevel = -1;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Backing list for the wheel adapter, cleared and refilled on every updateWheel call.
     */
    ArrayList<String> cityItems = new ArrayList<String>();

    public void updateWheel() {

        if (cityWheel == null) {
            cityWheel = (WheelView) areaPopupView.findViewById(R.id.city_pop_list);
        }
        cityItems.clear();

        if(pickerLevel == 0) {

            // When a province's city list has exactly one entry, the picker skips straight to that
            // city's districts with cityIndex 0, so such a province needs one fewer OK tap.
            if(cities.get(provinceIndex).size() == 1) {
                pickerLevel++;
                cityIndex = 0;
                updateWheel();
                return;
            }

            cityPopTitle.setText("请选择城市");
            cityItems.addAll(cities.get(provinceIndex));
            cityWheel.setAdapter(null);
            cityWheel.setAdapter(new WheelAdapter<String>(cityItems));
            cityWheel.setCurrentItem(0);
            // Reset to match setCurrentItem(0), so confirming without scrolling picks the first
            // city.
            cityIndex = 0;

        } else if(pickerLevel == 1) {

            cityPopTitle.setText("请选择县(区)");
            // For example, provinceIndex 2 and cityIndex 3 show the districts in
            // areas.get(2).get(3).
            cityItems.addAll(areas.get(provinceIndex).get(cityIndex));
            cityWheel.setAdapter(null);
            cityWheel.setAdapter(new WheelAdapter<String>(cityItems));
            cityWheel.setCurrentItem(0);
            districtIndex = 0;

        } else if(pickerLevel == 2) {
            {
                // Commit step: copies the chosen names into the fields that saveUserInfo checks
                // and updates the region text.
                province = provinces.get(provinceIndex);
                city = cities.get(provinceIndex).get(cityIndex);

                // Falls back to an empty district when the city has no district list or
                // districtIndex lies past its end.
                if(areas.get(provinceIndex).get(cityIndex) != null &&
                    areas.get(provinceIndex).get(cityIndex).size() > districtIndex) {

                    district = areas.get(provinceIndex).get(cityIndex).get(districtIndex);
                }
                else {
                    district = "";
                }

                addressText.setText(province + city + district);
            }

            cityPopTitle.setText("请选择省份");
            // Closing also resets pickerLevel to -1 for the next opening.
            dismissAreaPicker();

        } else {

            // Province level (pickerLevel -1): shows all provinces with seven visible rows and
            // starts at index 0.
            cityItems.addAll(provinces);
            cityWheel.setVisibleItems(7);
            cityWheel.setAdapter(new WheelAdapter<String>(cityItems));
            cityWheel.setCurrentItem(0);
            provinceIndex = 0;

            // Routes the wheel's new position to the index for the level currently shown; at any
            // other level it changes nothing.
            cityWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    if(pickerLevel == -1) {
                        provinceIndex = newValue;
                    }
                    else if(pickerLevel == 0) {
                        cityIndex = newValue;
                    }
                    else if(pickerLevel == 1){
                        districtIndex = newValue;
                    }
                }
            });
        }
    }
}
