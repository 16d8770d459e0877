/*
 * Runs the app's account flows under Robolectric against the server that ServerTest provides,
 * driving screens by tapping views and then checking both the text on screen and the records in
 * server.store. The NoNativeRuntime shadow replaces MSCRuntime's static setup and decoder so no
 * native code runs. The tap helper waits out the screens' tap guard, saveTyped and confirm wrap
 * the editor and dialog steps, and qqAccount with qqSignIn hand a built QQ account to LoginUtils
 * as the sign-in SDK would. The QQ tests check that a later sign-in goes by openid, not nickname.
 */
package com.solvalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.AccountManager;
import com.solvalor.activity.EventUserInfoInput;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.LuckyGrowupAuthentication;
import com.solvalor.activity.ResetPassWordActivity;
import com.solvalor.activity.UserInformationActivity;
import com.solvalor.activity.WelcomeActivity;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.runtime.MSCRuntime;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.LoginUtils;
import com.valdadex.android.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: sign-in from the start screen, the user tab, profile edits, sign-in with a QQ account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.NoNativeRuntime.class)
public class AccountTest extends ServerTest {

    /**
     * The app's native library (msc_runtime) is not held: it is not loaded, and its decoder decodes
     * nothing, so a value it would decode (the "befrom" of a QQ sign-in) is sent empty.
     */
    @Implements(MSCRuntime.class)
    public static class NoNativeRuntime {
        /**
         * An empty static initializer replaces MSCRuntime's own, so loading the class loads no
         * native library.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static byte[] GeneralDecode(byte[] buffer, byte[] key) {
            return null;
        }
    }

    /** Taps a view of the screen a second after the last tap (the screens refuse quicker taps). */
    static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100);
        // Runs what was posted to the main looper during the sleep before the view is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(activity.findViewById(id));
    }

    @Test
    public void signsInFromTheUserTabAndEditsTheSignature() throws Exception {
        Activity welcome = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).get();
        // The welcome screen starts the next screen after a delay, so that start is polled for
        // before it is followed.
        Screens.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity main = Screens.follow(welcome).get();
        // Signed out, this tab shows the invitation to join.
        Screens.tap(main.findViewById(R.id.frag_main_tab04_lay));
        assertTrue(shows(main.getWindow().getDecorView(), "欢迎加入"));
        tap(main, R.id.lay_fragment_user_new_avatar);
        // getNextStartedActivity removes the avatar tap's start from the queue, so the next follow
        // sees the register tap's start instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.lay_fragment_user_new_register);
        Activity login = Screens.follow(main).get();
        tap(login, R.id.base_banner_text_right);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText("厨房小白");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret9");
        // A wrong password first: the login screen must stay open and show the error toast.
        tap(login, R.id.login_button);
        assertTrue(Screens.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        tap(login, R.id.login_button);
        // The login screen finishing marks a successful sign-in.
        assertTrue(Screens.waitUntil(login::isFinishing));
        // The main screen's decor view is kept so later edits can be checked on the user tab too.
        View tab = main.getWindow().getDecorView();
        assertTrue(shows(tab, "厨房小白"));

        tap(main, R.id.lay_fragment_user_new_avatar);
        Activity profile = Screens.follow(main).get();
        // Signed in, the avatar opens the profile screen instead of the login screen.
        assertEquals(UserInformationActivity.class, profile.getClass());
        assertTrue(shows(root(profile), "2025年10月09日加入"));
        saveTyped(profile, R.id.user_information_Signature_text_lay, R.id.userInfo_update_Signature_edit, "每天一道家常菜");
        // The signed-in account is uid 1 in the server store, and the signature is stored under
        // plug_sign.
        assertEquals("每天一道家常菜", server.store.user("1").getString("plug_sign"));
        assertTrue(shows(tab, "每天一道家常菜"));
        assertTrue(shows(root(profile), "每天一道家常菜"));
        // The profile fills these rows asynchronously, so the first is polled; once it shows the
        // unfilled text, the birth row is read directly.
        assertTrue(Screens.waitUntil(() -> "未填写".equals(((TextView) profile.findViewById(R.id.user_information_live_text)).getText().toString())));
        assertEquals("未填写", ((TextView) profile.findViewById(R.id.user_information_birth_text)).getText().toString());
    }

    /** Opens the profile row's editor, types the text and saves it from the banner. */
    private static void saveTyped(Activity profile, int row, int input, String text) throws Exception {
        // The row's tap starts the editor screen that follow then builds.
        tap(profile, row);
        Activity editor = Screens.follow(profile).get();
        ((EditText) editor.findViewById(input)).setText(text);
        tap(editor, R.id.base_banner_text_right);
        // The editor finishes once the save has gone through.
        assertTrue(Screens.waitUntil(editor::isFinishing));
    }

    /** Waits for the dialog asking the question and confirms it. */
    private static void confirm(String question) {
        // Polls for a showing dialog whose message contains the question; String.valueOf turns a
        // null message into the text null, so the contains check does not throw.
        assertTrue(question, Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(question)));
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the work the confirmation posts before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAccountScreensRowsEditAndStoreTheProfile() throws Exception {
        signIn("厨房小白", "secret1");
        Activity profile = open(UserInformationActivity.class);
        assertTrue(shows(root(profile), "2025年10月09日加入"));

        tap(profile, R.id.user_information_sex_text_lay);
        Activity sex = Screens.follow(profile).get();
        ((RadioButton) sex.findViewById(R.id.radio1)).setChecked(true);
        tap(sex, R.id.base_banner_text_right);
        assertTrue(Screens.waitUntil(sex::isFinishing));
        assertEquals("2", server.store.user("1").getString("sex"));
        assertEquals("女", ((TextView) profile.findViewById(R.id.user_information_sex_text)).getText().toString());

        saveTyped(profile, R.id.user_information_emil_text_lay, R.id.update_emil_input, "xiaobai@example.com");
        assertEquals("xiaobai@example.com", server.store.user("1").getString("email"));
        assertTrue(shows(root(profile), "xiaobai@example.com"));

        tap(profile, R.id.user_information_live_text_lay);
        // The residence row opens a popup window rather than a screen, so its content is taken
        // from the application's latest popup.
        View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Scrolling the country wheel one row selects the province and city checked below.
        Screens.scrollOneRow(areas.findViewById(R.id.country));
        Screens.tap(areas.findViewById(R.id.userinfo_pop_ok));
        // The screen shows province and city separated by a tab, while the server keeps two
        // fields, concatenated here for one assertion.
        assertTrue(shows(root(profile), "广东省\t广州市"));
        assertEquals("广东省广州市", server.store.user("1").getString("resideprovince") + server.store.user("1").getString("residecity"));

        tap(profile, R.id.myusercenter_address_lay);
        assertEquals(EventUserInfoInput.class, Screens.follow(profile).get().getClass());

        tap(profile, R.id.user_information_username_text_lay);
        // The rename row first shows the once-in-30-days notice, which must be confirmed before
        // the editor starts.
        confirm("昵称在30天内只能修改一次");
        Activity name = Screens.follow(profile).get();
        ((EditText) name.findViewById(R.id.lay_update_username_input)).setText("厨房大白");
        tap(name, R.id.lay_update_username_request);
        // Submitting asks a second confirmation quoting the new name.
        confirm("将昵称修改为\"厨房大白\"？");
        assertTrue(Screens.waitUntil(name::isFinishing));
        assertEquals("厨房大白", server.store.user("1").getString("username"));
        // The rename screen hands the new name on in the new_name extra of the screen it starts.
        assertEquals("厨房大白", shadowOf(name).getNextStartedActivity().getStringExtra("new_name"));
        // Signing in under the new name proves the server renamed the account; its rename row now
        // only shows the wait notice.
        signIn("厨房大白", "secret1");
        Activity renamed = open(UserInformationActivity.class);
        tap(renamed, R.id.user_information_username_text_lay);
        confirm("30天后可以再次修改昵称");
    }

    @Test
    public void anAvatarPickedFromTheGalleryIsCroppedAndTheCroppedPictureIsStored() throws Exception {
        signIn("厨房小白", "secret1");
        Activity profile = open(UserInformationActivity.class);
        tap(profile, R.id.user_information_icon);
        Screens.tapDialogRow("从相册选择");
        // The gallery request is answered with a local picture file.
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(com.valdadex.android.upload.RecipeUploadTest.picture("avatar.png"))));
        // The picked picture leads to a crop request, checked by its action and request code.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(3032, crop.requestCode);
        // the crop step writes the square it cut into the file the provider's address names
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the crop app: a 4 by 4 PNG goes into the external cache file named by the
        // output URI's last segment.
        File cropped = new File(profile.getExternalCacheDir(), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent is enough here, as the picture is read from the named
        // file.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(Screens.waitUntil(() -> server.store.user("1").getString("avatar").startsWith("/upload/")));
        // The upload must hold exactly the written bytes, fetched back from the server URL joined
        // with the stored path.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), com.valdadex.android.upload.RecipeUploadTest.bytes(server.url() + server.store.user("1").getString("avatar")));
    }

    @Test
    public void theAccountScreensAddressRowOpensTheAddressForm() throws Exception {
        signIn("厨房小白", "secret1");
        Activity account = open(AccountManager.class);
        tap(account, R.id.myusercenter_address_lay);
        assertEquals(EventUserInfoInput.class, Screens.follow(account).get().getClass());
    }

    @Test
    public void theAccountScreenShowsTheVerificationStateWhenAScreenReturnsAndItsRowOpensTheApplication() throws Exception {
        signIn("厨房小白", "secret1");
        Activity account = open(AccountManager.class);
        // Calls onActivityResult directly with request 1011 and a cancel, so the state refresh
        // runs as when a screen returns, without starting one.
        shadowOf(account).callOnActivityResult(1011, Activity.RESULT_CANCELED, null);
        TextView state = account.findViewById(R.id.myusercenter_vip_value);
        // For the first account the row reads the apply text.
        assertTrue(Screens.waitUntil(() -> "申请".equals(state.getText().toString())));
        tap(account, R.id.myusercenter_vip_lay);
        assertEquals(LuckyGrowupAuthentication.class, Screens.follow(account).get().getClass());
    }

    @Test
    public void theAccountScreenShowsTheVerificationStateWhenItOpensAndItsResetRowOpensThePasswordReset() throws Exception {
        signIn("面点师傅", "secret2");
        Activity account = open(AccountManager.class);
        TextView state = account.findViewById(R.id.myusercenter_vip_value);
        // The second account shows the verified text as soon as the screen opens, with no
        // returning screen.
        assertTrue(Screens.waitUntil(() -> "已认证".equals(state.getText().toString())));
        tap(account, R.id.myusercenter_reset_pass_lay);
        assertEquals(ResetPassWordActivity.class, Screens.follow(account).get().getClass());
    }

    @Test
    public void registersANewPhoneWithItsCodeAndAName() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.register_phonenumber_edit)).setText("13912345678");
        tap(login, R.id.register_get_code);
        // The request counts only once the server has stored a code for the phone and the sent
        // toast appeared.
        assertTrue(Screens.waitUntil(() -> server.store.find("codes", "phone", "13912345678") != null
                && "已发送！".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.register_code_edit)).setText("000000");
        tap(login, R.id.register_request);
        assertTrue(Screens.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.register_code_edit)).setText(server.store.find("codes", "phone", "13912345678").getString("code"));
        tap(login, R.id.register_request);
        // After the right code the login screen starts the name screen, which is polled for.
        Screens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity name = Screens.follow(login).get();
        ((EditText) name.findViewById(R.id.lay_fix_username_text)).setText("烘焙新手");
        ((EditText) name.findViewById(R.id.lay_fix_username_pass_edit)).setText("bake2024");
        Screens.tap(name.findViewById(R.id.lay_fix_username_submit));
        assertTrue(Screens.waitUntil(() -> "烘焙新手".equals(UserSession.getUserName())));
        // Registration stores the password typed on the name screen on the user record found by
        // phone.
        assertEquals("bake2024", server.store.find("users", "mobile", "13912345678").getString("password"));
    }

    @Test
    public void aRegistrationThatReachesNoServerFailsInsteadOfReadingAsARefusedName() {
        // Requests go to port 1 of the loopback address, where no server is expected to answer.
        System.setProperty("msc.server", "http://127.0.0.1:1");
        // A one-element array lets the anonymous callback hand its outcome to the polling lambda.
        final Object[] outcome = new Object[1];
        ApiClient.phoneRegister(RuntimeEnvironment.getApplication(), "13912345678", "bake2024", "123456", "烘焙新手", "1", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = result;
            }

            @Override
            public void onFailure(int error) {
                outcome[0] = "failed";
            }
        });
        assertTrue(Screens.waitUntil(() -> outcome[0] != null));
        // Only the failure path may run; a result passed to onSuccess would be stored in place of
        // failed.
        assertEquals("failed", outcome[0]);
    }

    @Test
    public void resetsAPasswordFromTheLoginScreenWithACodeTheTypedPhoneGotBefore() throws Exception {
        // The code is requested before the screen opens, through a callback that overrides
        // nothing; settle lets the request finish so the code is in the store.
        ApiClient.sendResetPasswordCode(RuntimeEnvironment.getApplication(), "13800005678", new ResultCallback() { });
        settle();
        // is_login true opens the reset screen as reached from the login screen.
        Activity reset = open(ResetPassWordActivity.class, "is_login", true);
        ((EditText) reset.findViewById(R.id.lay_resetpassword_phonenumber_edit)).setText("13800005678");
        ((EditText) reset.findViewById(R.id.lay_resetpassword_code_edit)).setText(server.store.find("codes", "phone", "13800005678").getString("code"));
        ((EditText) reset.findViewById(R.id.lay_resetpassword_password_edit)).setText("noodle88");
        ((EditText) reset.findViewById(R.id.lay_resetpassword_password_edit_too)).setText("noodle88");
        tap(reset, R.id.lay_resetpassword_request);
        // That phone belongs to uid 2, whose stored password must change.
        assertTrue(Screens.waitUntil(() -> "noodle88".equals(server.store.user("2").getString("password"))));
    }

    /** A QQ account as the sign-in SDK hands it to LoginUtils once the user allowed it. */
    static Platform qqAccount(String openid, String nickname) {
        // Only the id, token and nickname are overridden; the token derives from the openid, e.g.
        // qq-openid-7 gives token-qq-openid-7.
        PlatformDb db = new PlatformDb() {
            @Override
            public String getUserId() {
                return openid;
            }

            @Override
            public String getToken() {
                return "token-" + openid;
            }

            @Override
            public String getUserName() {
                return nickname;
            }
        };
        return new QQ() {
            @Override
            public PlatformDb getDb() {
                return db;
            }
        };
    }

    /**
     * Signs in with the QQ account as LoginUtils does; a nickname the server refuses starts the
     * screen that asks for another name or an account to bind, which is returned (else null).
     */
    static Activity qqSignIn(String openid, String nickname, String signedInAs) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        new LoginUtils(app).bind_platform_account(qqAccount(openid, nickname));
        // Waits until either a screen was started from the application context or the session
        // holds a dateline and the expected name; an empty signedInAs matches only an empty
        // session name.
        assertTrue(Screens.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                || UserSession.getValue("dateline") != null && signedInAs.equals(UserSession.getUserName())));
        // Taking the start consumes it; null means the account signed in directly.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : Screens.start(next).get();
    }

    @Test
    public void registersANameForAQqAccountAndSignsInByItsOpenid() throws Exception {
        // The refused nickname comes back prefilled in the name field.
        Activity name = qqSignIn("qq-openid-7", "面点师傅", "");
        assertEquals("面点师傅", ((EditText) name.findViewById(R.id.lay_fix_username_text)).getText().toString());
        ((EditText) name.findViewById(R.id.lay_fix_username_text)).setText("饺子达人");
        Screens.tap(name.findViewById(R.id.lay_fix_username_submit));
        assertTrue(Screens.waitUntil(() -> name.isFinishing() && UserSession.getValue("dateline") != null
                && "饺子达人".equals(UserSession.getUserName())));
        // The session's uid must be the one the server gave the new name.
        String uid = server.store.find("users", "username", "饺子达人").getString("uid");
        assertEquals(uid, UserSession.getUid());

        UserSession.logout(RuntimeEnvironment.getApplication());
        // After logout the same openid signs in straight as the new name, starting no screen.
        assertNull(qqSignIn("qq-openid-7", "面点师傅", "饺子达人"));
        assertEquals(uid, UserSession.getUid());
    }

    @Test
    public void bindsAQqAccountToAnAccountAndSignsInByItsOpenid() throws Exception {
        Activity name = qqSignIn("qq-openid-8", "面点师傅", "");
        // The bind option is tapped through the parent of the view showing its text.
        Screens.tap(((View) shows(name, "绑定账号").getParent()));
        // The pager's scroll is completed so the bind page and its banner title are current.
        Screens.pageScrolled(name.findViewById(R.id.lay_tab_change_viewpager));
        assertEquals("绑定账号", ((TextView) name.findViewById(R.id.base_banner_text_title)).getText().toString());
        ((EditText) name.findViewById(R.id.lay_fix_username_bind_name)).setText("面点师傅");
        ((EditText) name.findViewById(R.id.lay_fix_username_bind_pass)).setText("secret2");
        Screens.tap(name.findViewById(R.id.lay_fix_username_bind_submit));
        assertTrue(Screens.waitUntil(() -> name.isFinishing() && UserSession.getValue("dateline") != null
                && "面点师傅".equals(UserSession.getUserName())));

        UserSession.logout(RuntimeEnvironment.getApplication());
        // A different nickname still signs in as the bound account, uid 2, so the openid alone
        // decides.
        assertNull(qqSignIn("qq-openid-8", "小厨", "面点师傅"));
        assertEquals("2", UserSession.getUid());
    }
}
