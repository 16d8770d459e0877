package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.UserInformationActivity;
import com.solvalor.activity.UserSignatureUpdateActivity;
import com.solvalor.activity.WelcomeActivity;
import com.solvalor.sdk.UserSession;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: sign-in from the start screen, the user tab, profile edits. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /** Taps a view of the screen a second after the last tap (the screens refuse quicker taps). */
    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    @Test
    public void signsInFromTheUserTabAndEditsTheSignature() throws Exception {
        Activity welcome = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).get();
        Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity main = Screens.follow(welcome).get();
        main.findViewById(R.id.frag_main_tab04_lay).performClick();
        assertTrue(shows(main.getWindow().getDecorView(), "欢迎加入"));
        tap(main, R.id.lay_fragment_user_new_register);
        Activity login = Screens.follow(main).get();
        tap(login, R.id.base_banner_text_right);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText("厨房小白");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret9");
        tap(login, R.id.login_button);
        assertTrue(Screens.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        tap(login, R.id.login_button);
        assertTrue(Screens.waitUntil(login::isFinishing));
        View tab = main.getWindow().getDecorView();
        assertTrue(shows(tab, "厨房小白"));

        Activity sign = Screens.start(new Intent(main, UserSignatureUpdateActivity.class)).get();
        ((EditText) sign.findViewById(R.id.userInfo_update_Signature_edit)).setText("每天一道家常菜");
        tap(sign, R.id.base_banner_text_right);
        assertTrue(Screens.waitUntil(sign::isFinishing));
        assertEquals("每天一道家常菜", server.store.user("1").getString("plug_sign"));
        assertTrue(shows(tab, "每天一道家常菜"));
        Activity info = open(UserInformationActivity.class);
        assertTrue(shows(root(info), "2025年10月09日加入"));
        assertTrue(Screens.waitUntil(() -> "未填写".equals(((TextView) info.findViewById(R.id.user_information_live_text)).getText().toString())));
        assertEquals("未填写", ((TextView) info.findViewById(R.id.user_information_birth_text)).getText().toString());
    }

    @Test
    public void registersANewPhoneWithItsCodeAndAName() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.register_phonenumber_edit)).setText("13912345678");
        tap(login, R.id.register_get_code);
        assertTrue(Screens.waitUntil(() -> server.store.find("codes", "phone", "13912345678") != null
                && "已发送！".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.register_code_edit)).setText("000000");
        tap(login, R.id.register_request);
        assertTrue(Screens.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.register_code_edit)).setText(server.store.find("codes", "phone", "13912345678").getString("code"));
        tap(login, R.id.register_request);
        Screens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity name = Screens.follow(login).get();
        ((EditText) name.findViewById(R.id.lay_fix_username_text)).setText("烘焙新手");
        ((EditText) name.findViewById(R.id.lay_fix_username_pass_edit)).setText("bake2024");
        name.findViewById(R.id.lay_fix_username_submit).performClick();
        assertTrue(Screens.waitUntil(() -> "烘焙新手".equals(UserSession.getUserName())));
        assertEquals("bake2024", server.store.find("users", "mobile", "13912345678").getString("password"));
    }
}
