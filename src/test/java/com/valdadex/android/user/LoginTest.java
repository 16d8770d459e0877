/*
 * Exercises password and phone-code sign-in, password reset and sign-out under Robolectric. Tests
 * assert on UserSession, on views' enabled state and error texts, on toasts and dialogs, and on
 * the server store. Most tests open the login screen directly; passwordLogin instead walks from
 * the main screen's user tab through the code screen. Each code test waits for the next screen to
 * start, follows it, and only then reads the code sent to the phone.
 */
package com.valdadex.android.user;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.LoginActivifty;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.ResetPasswordPhone;
import com.valdadex.android.activity.SettingActivity;
import com.valdadex.android.core.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with a password or a phone code, resetting a password, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends UserTestBase {

    /** The user tab's phone login, then its password link: name and password sign in, and the tab shows the user. */
    @Test
    public void passwordLogin() throws Exception {
        // The agreement box is ticked before the phone login is pressed; each later screen is the
        // activity the previous click started.
        Activity main = Screens.startAsNewUser();
        click(main, R.id.activity_main_tab05);
        click(main, R.id.activity_login_agreement_checkbox);
        click(main, R.id.fragment_mainuser_login_phone);
        Activity code = follow(main);
        click(code, R.id.activity_login_verificationcode_password);
        Activity login = follow(code);
        type(login, R.id.activity_login_name_input, "面点师傅");
        type(login, R.id.activity_login_password_input, "secret2");
        click(login, R.id.activity_login_submit);

        assertTrue(waitFor(UserSession::isLoggedIn));
        // This account is uid 2, the same uid ProfileTest uses for its store lookups after signing
        // in with these credentials.
        assertEquals("2", UserSession.getUid());
        // The login screen closes itself on success, and the main screen still underneath then
        // shows the new name.
        assertTrue(login.isFinishing());
        assertTrue(waitFor(() -> Screens.texts(main).contains("面点师傅")));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        Activity login = open(LoginActivifty::start);
        // Submit stays disabled until both fields hold text; emptying the password disables it
        // again.
        assertFalse(login.findViewById(R.id.activity_login_submit).isEnabled());
        type(login, R.id.activity_login_name_input, "面点师傅");
        type(login, R.id.activity_login_password_input, "");
        assertFalse(login.findViewById(R.id.activity_login_submit).isEnabled());

        type(login, R.id.activity_login_password_input, "secret9");
        assertTrue(login.findViewById(R.id.activity_login_submit).isEnabled());
        click(login, R.id.activity_login_submit);
        assertTrue(waitFor(() -> text(login, R.id.activity_login_error_msg).equals("用户名或密码错误")));
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());

        // From the third refusal on, the screen offers the code login and the reset.
        assertNull(popupRow(login, "验证码登录"));
        // This makes the second and third refusals; the wait for the progress overlay to hide lets
        // the third submit go out after the second answer has come back.
        click(login, R.id.activity_login_submit);
        assertTrue(waitFor(() -> login.findViewById(R.id.base_progressbar_lay).getVisibility() == View.GONE));
        click(login, R.id.activity_login_submit);
        assertTrue(waitFor(() -> popupRow(login, "验证码登录") != null));
        Screens.tap(popupRow(login, "找回密码"));
        // The reset row is checked through the intent the login screen started, not through a
        // followed screen.
        assertEquals(ResetPasswordPhone.class.getName(), started(login).getComponent().getClassName());
    }

    /** QQ sign-in waits for the agreement; the sign-in stand-in answers as a user who cancelled. */
    @Test
    public void thirdPartySignInCancelled() throws Exception {
        Activity login = open(LoginActivifty::start);
        click(login, R.id.lay_login_qq);
        // Pressing the button before ticking the agreement only raises this toast.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(login, R.id.activity_login_agreement_checkbox);
        click(login, R.id.lay_login_qq);
        assertTrue(waitFor(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserSession.isLoggedIn());
    }

    /** A code sent to the phone signs in the account bound to it; a wrong code is refused. */
    @Test
    public void phoneCodeLogin() throws Exception {
        Activity phone = open(LoginActivityWithVerificationCode::startIfAllowed);
        type(phone, R.id.activity_login_verificationcode_inputphone, "13800005678");
        click(phone, R.id.activity_login_verificationcode_submit);
        assertTrue(waitFor(() -> started(phone) != null));
        Activity submit = follow(phone);
        // The code is read only after the submit screen has started, that is, once the send
        // request has been made.
        String code = codeSentTo("13800005678");

        // The wrong code is six digits that differ from the sent one: if the sent code is all
        // zeros, six ones are typed instead.
        type(submit, R.id.activity_login_verificationcodesubmit_inputphone, code.equals("000000") ? "111111" : "000000");
        click(submit, R.id.activity_login_verificationcodesubmit_submit);
        assertTrue(waitFor(() -> text(submit, R.id.activity_login_verificationcodesubmit_errormsg).equals("验证码错误")));
        assertFalse(UserSession.isLoggedIn());

        type(submit, R.id.activity_login_verificationcodesubmit_inputphone, code);
        click(submit, R.id.activity_login_verificationcodesubmit_submit);
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertEquals("面点师傅", UserSession.getUsername());
        // The right code signs in the account bound to that phone, checked here by its name, and
        // closes the code screen.
        assertTrue(submit.isFinishing());
    }

    /** The login screen's reset link: a code to the bound phone and a new password, then a new login. */
    @Test
    public void resetPasswordByPhone() throws Exception {
        Activity login = open(LoginActivifty::start);
        click(login, R.id.activity_login_resetpassword);
        Activity phone = follow(login);
        type(phone, R.id.activity_resetpassword_phone_input, "13800005678");
        click(phone, R.id.activity_resetpassword_phone_submit);
        assertTrue(waitFor(() -> started(phone) != null));
        Activity submit = follow(phone);

        type(submit, R.id.activity_resetpassword_phone_submit_inputphone, codeSentTo("13800005678"));
        type(submit, R.id.activity_resetpassword_phone_submit_password, "abcdefgh");
        // The button's state follows the password field as it is typed, and the mix of letters and
        // digits typed next enables it.
        assertFalse("letters alone are refused", submit.findViewById(R.id.activity_resetpassword_phone_submit_submit).isEnabled());
        type(submit, R.id.activity_resetpassword_phone_submit_password, "noodle88");
        click(submit, R.id.activity_resetpassword_phone_submit_submit);

        assertTrue(waitFor(submit::isFinishing));
        // The store keeps the password as it was sent, so it is compared directly; afterwards the
        // submit screen starts the login screen.
        assertEquals("noodle88", server.store.user("2").getString("password"));
        assertEquals(LoginActivifty.class.getName(), started(submit).getComponent().getClassName());
    }

    /** Settings (the user tab's banner button): log out after the confirmation. */
    @Test
    public void logout() throws Exception {
        login("汤羹达人", "secret3");
        // The main screen is started before settings so that its follow feed exists to be checked
        // once the user signs out.
        Activity main = Screens.start(new android.content.Intent(host, com.valdadex.android.activity.MainActivity.class)).get();
        Screens.settle();
        Activity settings = open(SettingActivity::start);
        click(settings, R.id.activity_settings_logout);
        // Logging out happens only through the positive button of the confirmation dialog.
        Screens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        assertTrue(settings.isFinishing());
        // The follow feed reloads for a signed-out reader: everyone's posts, no refusal.
        View feed = main.findViewById(R.id.fragment_mainrecipe_follow_recyclerviewex);
        assertTrue(waitFor(() -> Screens.listRows(feed) > 5));
        assertFalse("请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
