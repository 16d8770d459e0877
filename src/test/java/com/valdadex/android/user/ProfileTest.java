/*
 * Tests the own-profile screen and each field's editor under Robolectric. Each test signs in,
 * opens the profile through profile() or the user tab, and taps a row found by its text in one of
 * the two lists. The row starts an editor, which the test fills and submits. The test then checks
 * the user record in the server store and, for the rename, the session's copy. Where the editor's
 * result is handed back with returnResult, it also checks the profile row's new text. Invalid
 * input is checked through toasts, top tips or the absence of a dialog before a valid submission.
 */
package com.valdadex.android.user;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.UserManagerActivity;
import com.valdadex.android.core.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One's own profile (the user tab's avatar): the info the server keeps and each field's editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends UserTestBase {

    /**
     * Opens the profile screen directly for whoever is signed in, skipping the user tab.
     */
    private Activity profile() throws Exception {
        return open(UserManagerActivity::start);
    }

    /** The user tab's avatar opens the profile. */
    @Test
    public void profileShowsTheServersInfoAndLevel() throws Exception {
        login("面点师傅", "secret2");
        Activity main = Screens.startAsNewUser();
        click(main, R.id.activity_main_tab05);
        click(main, R.id.fragment_mainuser_userinfo_avatar);
        Activity profile = follow(main);
        row(profile, R.id.activity_usermanager_list01, "面点师傅");
        List<String> texts = Screens.texts(profile);
        // The phone shows masked, keeping its first digit and last four; the current level and the
        // next one both appear, and the text list is the failure message so a mismatch shows what
        // was found.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("保密", "填写", "爱做面食的北方人", "已认证", "1** **** 5678", "Lv.7", "Lv.8")));
        // Lv.7 starts at 25000 and credit 860 counts as 25000: 40000 - 25000 to go.
        assertEquals("升级还需15000成长值", text(profile, R.id.user_information_lv_value));
        // Only the year and month of the join date are checked.
        assertTrue(text(profile, R.id.user_information_jointime_text).startsWith("2025年06月"));
        assertEquals("only users without recipes may remove their account", View.GONE,
                profile.findViewById(R.id.activity_usermanager_destroy_item).getVisibility());
    }

    @Test
    public void renameRefusesADigitFirstOrATakenName() throws Exception {
        login("面点师傅", "secret2");
        Activity profile = profile();
        // Tapping the row that holds the current name opens the rename editor.
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "面点师傅"));
        Activity rename = follow(profile);

        type(rename, R.id.activity_updateusername_input, "1号面点");
        // The digit-first name is refused without a wait, so that check runs on the device; the
        // taken name needs the server's answer, so its toast is awaited.
        click(rename, R.id.lay_update_username_request);
        assertEquals("昵称不能以数字开头", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.activity_updateusername_input, "汤羹达人");
        click(rename, R.id.lay_update_username_request);
        assertTrue(waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast())));

        type(rename, R.id.activity_updateusername_input, "北方面点");
        click(rename, R.id.lay_update_username_request);
        // A successful rename closes the editor and updates both the store and the session's copy;
        // the profile row picks up the new name without a returned result.
        assertTrue(waitFor(rename::isFinishing));
        assertEquals("北方面点", server.store.user("2").getString("username"));
        assertEquals("北方面点", UserSession.getUsername());
        row(profile, R.id.activity_usermanager_list01, "北方面点");
    }

    @Test
    public void changeSex() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "性别"));
        Activity sex = follow(profile);
        // The second radio button is stored as sex value 2, which the profile then shows as 女.
        click(sex, R.id.activity_updateusersex_radio2);
        click(sex, R.id.base_banner_righttext);
        assertTrue(waitFor(sex::isFinishing));
        assertEquals("2", server.store.user("3").getString("sex"));
        // Unlike the rename, this editor's change is checked on the profile row only after its
        // result is handed back.
        returnResult(sex, profile);
        row(profile, R.id.activity_usermanager_list01, "女");
    }

    @Test
    public void changeSignatureRefusesAnEmptyOne() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "个人签名档"));
        Activity sign = follow(profile);
        // Whitespace alone counts as empty and is refused with a toast, with no wait.
        type(sign, R.id.userInfo_update_Signature_edit, "   ");
        click(sign, R.id.base_banner_righttext);
        assertEquals("请填写您的个性签名", ShadowToast.getTextOfLatestToast());

        type(sign, R.id.userInfo_update_Signature_edit, "一碗好汤");
        // The counter shows the characters typed against a limit of 30: four characters give 4/30.
        assertEquals("4/30", text(sign, R.id.userInfo_update_Signature_length));
        click(sign, R.id.base_banner_righttext);
        assertTrue(waitFor(sign::isFinishing));
        assertEquals("一碗好汤", server.store.user("3").getString("plug_sign"));
        returnResult(sign, profile);
        row(profile, R.id.activity_usermanager_list01, "一碗好汤");
    }

    /** The address form: a region from the picker, then name, phone and street; a short phone is refused. */
    @Test
    public void changeAddress() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "收货地址"));
        Activity address = follow(profile);
        type(address, R.id.event_userinfo_name, "汤先生");
        // Seven digits are refused by the phone check with a toast, before any region is chosen.
        type(address, R.id.event_userinfo_phone, "1390000");
        type(address, R.id.event_userinfo_adrinfo, "长安街1号");
        click(address, R.id.base_banner_righttext);
        assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());

        type(address, R.id.event_userinfo_phone, "13900001234");
        click(address, R.id.event_userinfo_adr);
        // The region picker opens as a popup, so its views are looked up in the popup rather than
        // in the activity.
        assertTrue(waitFor(() -> popupView(address, R.id.city_pop_ok) != null));
        assertEquals("请选择省份", ((TextView) popupView(address, R.id.city_pop_type_text)).getText().toString());
        Screens.tap(popupView(address, R.id.city_pop_ok)); // 北京市 has one city: on to its districts
        // Scrolling the list one row before confirming picks the district after the first one.
        Screens.scrollOneRow(popupView(address, R.id.city_pop_list));
        Screens.tap(popupView(address, R.id.city_pop_ok));
        // Province, city and district are joined with no separator, so the shared name of the
        // province and its one city shows twice.
        assertEquals("北京市北京市西城区", text(address, R.id.event_userinfo_adr));
        click(address, R.id.base_banner_righttext);

        assertTrue(waitFor(address::isFinishing));
        JSONObject u = server.store.user("3");
        // The five fields are joined with spaces so that one assertion shows all of them on
        // failure.
        assertEquals("汤先生 北京市 西城区 长安街1号 13900001234",
                u.getString("realname") + " " + u.getString("city") + " " + u.getString("district") + " " + u.getString("address") + " " + u.getString("tel"));
        returnResult(address, profile);
        row(profile, R.id.activity_usermanager_list01, "汤先生 北京市");
    }

    /** The expert application: a one-letter name is refused; a sent one is under review. */
    @Test
    public void applyForTheExpertBadge() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "申请"));
        Activity apply = follow(profile);
        type(apply, R.id.lay_lucky_growup_authentication_name, "汤");
        type(apply, R.id.lay_lucky_growup_authentication_phone, "13900001234");
        type(apply, R.id.lay_lucky_growup_authentication_goodat, "汤羹、炖菜");
        click(apply, R.id.base_banner_righttext);
        assertEquals("请正确填写姓名", ShadowToast.getTextOfLatestToast());

        type(apply, R.id.lay_lucky_growup_authentication_name, "汤小厨");
        click(apply, R.id.base_banner_righttext);
        assertTrue(waitFor(apply::isFinishing));
        // isDaren -1 is the stored state that the profile shows as 审核中 once the result is
        // returned.
        assertEquals(-1, server.store.user("3").getIntValue("isDaren"));
        // The good-at text goes into ps after its label, each followed by <br/>; with no reason
        // typed, no reason section is added, unlike in the next test.
        assertEquals("擅长领域:<br/>汤羹、炖菜<br/>", server.store.find("trials", "uid", "3").getString("ps"));
        returnResult(apply, profile);
        row(profile, R.id.activity_usermanager_list01, "审核中");
    }

    /** The reason typed in the expert application is sent with it. */
    @Test
    public void theExpertApplicationCarriesItsReason() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list01, "申请"));
        Activity apply = follow(profile);
        type(apply, R.id.lay_lucky_growup_authentication_name, "汤小厨");
        type(apply, R.id.lay_lucky_growup_authentication_phone, "13900001234");
        type(apply, R.id.lay_lucky_growup_authentication_goodat, "汤羹");
        type(apply, R.id.lay_lucky_growup_authentication_reason, "常做汤");
        click(apply, R.id.base_banner_righttext);
        assertTrue(waitFor(apply::isFinishing));
        // With a reason typed, its section follows the good-at one in the same label-and-break
        // form.
        assertEquals("擅长领域:<br/>汤羹<br/>申请理由:<br/>常做汤<br/>", server.store.find("trials", "uid", "3").getString("ps"));
    }

    /** A new account (no recipes) may ask to be removed: the request reaches the server and the user is signed out. */
    @Test
    public void removeAccount() throws Exception {
        // A fresh account signed in by phone has no recipes, which is what lets the removal row
        // appear; its uid is kept to match the stored request.
        String uid = phoneLogin("13900002222").uid;
        Activity profile = profile();
        waitFor(() -> profile.findViewById(R.id.activity_usermanager_destroy_item).getVisibility() == View.VISIBLE);
        click(profile, R.id.activity_usermanager_destroy_item);
        Activity destroy = follow(profile);
        click(destroy, R.id.activity_userdestroy_submit);
        assertTrue("nothing is sent before the agreement is ticked", ShadowDialog.getLatestDialog() == null);
        click(destroy, R.id.activity_userdestroy_checktext);
        click(destroy, R.id.activity_userdestroy_submit);
        // Confirming the dialog leads to the request and the sign-out, both awaited below.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        assertTrue(destroy.isFinishing());
        // The removal request is stored as a pai with classify 98, found by that value and checked
        // for this user's uid and subject.
        JSONObject request = server.store.find("pais", "classify", "98");
        assertEquals(uid, request.getString("uid"));
        assertEquals("账号注销", request.getString("subject"));
    }

    /** The phone row binds a phone with a code; a phone bound to another account is refused; a password change needs one. */
    @Test
    public void bindPhone() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        row(profile, R.id.activity_usermanager_list02, "去绑定");
        // While no phone is bound, the password-change row answers only with a toast.
        click(profile, R.id.activity_usermanager_resetpassword_item);
        assertEquals("请先绑定手机号码", ShadowToast.getTextOfLatestToast());

        Screens.tap(row(profile, R.id.activity_usermanager_list02, "手机号"));
        Activity phone = follow(profile);
        type(phone, R.id.activity_resetpassword_phone_input, "13800005678");
        click(phone, R.id.activity_resetpassword_phone_submit);
        // A phone already bound to another account is refused on the same screen through its top
        // tip.
        assertTrue(waitFor(() -> text(phone, R.id.activity_resetpassword_phone_toptip).equals("该手机号已绑定其他账号")));

        type(phone, R.id.activity_resetpassword_phone_input, "13900003333");
        click(phone, R.id.activity_resetpassword_phone_submit);
        assertTrue(waitFor(() -> started(phone) != null));
        Activity submit = follow(phone);
        type(submit, R.id.activity_resetpassword_phone_submit_inputphone, codeSentTo("13900003333"));
        click(submit, R.id.activity_resetpassword_phone_submit_submit);

        // Binding finishes the code screen and, as the last line checks, the phone screen too; the
        // profile row then shows the new number masked.
        assertTrue(waitFor(submit::isFinishing));
        assertEquals("13900003333", server.store.user("3").getString("mobile"));
        row(profile, R.id.activity_usermanager_list02, "1** **** 3333");
        assertTrue(phone.isFinishing());
    }

    /** Binding QQ runs on the sign-in stand-in, which answers as a user who cancelled: the row stays unbound. */
    @Test
    public void bindQqCancelled() throws Exception {
        login("汤羹达人", "secret3");
        Activity profile = profile();
        Screens.tap(row(profile, R.id.activity_usermanager_list02, "QQ"));
        // The toast is awaited because the cancel answer arrives after the tap; the row afterwards
        // still offers binding.
        assertTrue(waitFor(() -> "取消绑定".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Screens.texts(row(profile, R.id.activity_usermanager_list02, "QQ")).contains("去绑定"));
    }
}
