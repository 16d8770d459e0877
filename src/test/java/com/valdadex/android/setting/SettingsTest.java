/*
 * Checks the settings screen and the screens it opens: version checks, the update screen, cache
 * clearing, logout, font size, help and agreement pages, and About. It uses the helpers
 * UserTestBase provides (open, click, text, waitFor, started, follow) and the server field for its
 * store. Version tests change "version".coding in the store so the app sees a newer release. Other
 * tests read toasts, dialogs or files to see what each action did.
 */
package com.valdadex.android.setting;

import static com.valdadex.android.Screens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.AboutActivity;
import com.valdadex.android.activity.AppCheckUpdateActivity;
import com.valdadex.android.activity.FontChooseActivity;
import com.valdadex.android.activity.HelperCenterActivity;
import com.valdadex.android.activity.SettingActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.user.UserTestBase;
import com.valdadex.android.util.FontPrefs;
import com.valdadex.android.util.TextSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UserTestBase {

    private Activity settings() throws Exception {
        // Each call opens a new settings screen through SettingActivity.start.
        return open(SettingActivity::start);
    }

    @Test
    public void newerVersionOnServerOpensTheUpdateScreenWithItsMessage() throws Exception {
        // Coding 2 makes the server report a newer version, which the settings row is expected to
        // show.
        server.store.object("version").put("coding", 2);
        server.store.object("version").put("message", "修复了收藏的问题");
        Activity a = settings();
        assertTrue(waitFor(() -> text(a, R.id.activity_settings_appversion_state).equals("有新版本")));

        click(a, R.id.activity_settings_checkversion);
        // The update screen is started only after the server answers, so the test waits before
        // following it.
        waitFor(() -> started(a) != null);
        Activity update = follow(a);
        assertTrue(update instanceof AppCheckUpdateActivity);
        assertEquals("修复了收藏的问题", text(update, R.id.activity_appcheckupdate_message));

        // Storage granted: the update starts and the screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        click(update, R.id.activity_appcheckupdate_update);
        assertTrue(update.isFinishing());
    }

    @Test
    public void sameVersionOnServerSaysUpToDateAndOpensNothing() throws Exception {
        Activity a = settings();
        click(a, R.id.activity_settings_checkversion);
        // With the store's version unchanged the check ends in a toast: the row text stays the
        // same and no screen is started.
        assertTrue(waitFor(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("检查新版本", text(a, R.id.activity_settings_appversion_state));
        assertEquals(null, started(a));
    }

    @Test
    public void updateWithoutStoragePermissionAsksForItAndKeepsTheScreen() throws Exception {
        server.store.object("version").put("coding", 2);
        Activity a = settings();
        click(a, R.id.activity_settings_checkversion);
        waitFor(() -> started(a) != null);
        Activity update = follow(a);
        click(update, R.id.activity_appcheckupdate_update);
        // Without storage permission the update screen stays open and isDownloading stays false.
        assertFalse(update.isFinishing());
        assertFalse(AppCheckUpdateActivity.isDownloading());
    }

    @Test
    public void clearCacheEmptiesTheAppFolder() throws Exception {
        // A 3-byte file is written in a subfolder of the app folder so clearing has something to
        // delete.
        File cached = new File(UserSession.getMscDir(), "pic/cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        Activity a = settings();
        click(a, R.id.activity_settings_clearcache);
        assertTrue(waitFor(() -> "清理完毕！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cached.exists());
        // Clearing must remove the contents but keep the app folder itself.
        assertTrue(new File(UserSession.getMscDir()).exists());
    }

    @Test
    public void logoutAfterConfirmingSignsOutAndCloses() throws Exception {
        login("厨房小白", "secret1");
        Activity a = settings();
        assertEquals("厨房小白", text(a, R.id.activity_settings_username));
        click(a, R.id.activity_settings_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout happens only after the dialog's positive button; the session is checked after the
        // screen begins finishing.
        Screens.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(a::isFinishing);
        assertFalse(UserSession.isLoggedIn());
        assertTrue(a.isFinishing());
    }

    @Test
    public void smallFontChosenIsSavedAndSizesListTexts() throws Exception {
        Activity a = settings();
        click(a, R.id.activity_settings_fontsize);
        Activity font = follow(a);
        assertTrue(font instanceof FontChooseActivity);
        click(font, R.id.lay_fontchoose_view_left);
        // The left choice previews 16sp on the title, but the stored mode is still 2 until OK.
        assertEquals(16f, textSizeSp((TextView) font.findViewById(R.id.lay_fontchoose_title)), 0.01);
        assertEquals(2, FontPrefs.getFontMode());
        click(font, R.id.lay_fontchoose_ok);
        // OK stores mode 3 and closes the chooser. A new heading sized by TextSizeUtil then gets
        // the same 16sp.
        assertEquals(3, FontPrefs.getFontMode());
        assertTrue(font.isFinishing());

        TextView heading = new TextView(a);
        TextSizeUtil.setHeadingSize(heading);
        assertEquals(16f, textSizeSp(heading), 0.01);
    }

    private static float textSizeSp(TextView v) {
        // Converts pixels to sp: for example, 32px at a scaledDensity of 2 gives 16sp.
        return v.getTextSize() / v.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void helpAndAgreementRowsOpenTheirPages() throws Exception {
        Activity a = settings();
        click(a, R.id.activity_settings_help);
        Activity help = follow(a);
        assertTrue(help instanceof HelperCenterActivity);
        WebView web = help.findViewById(R.id.activity_helpercenter_webview);
        // The help page is matched by the end of its path only, so the host may differ.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v6/help/index.html"));

        // The settings screen is still open after following help, so the agreement row is tapped
        // on the same activity.
        click(a, R.id.activity_settings_agreement);
        Activity page = follow(a);
        assertTrue(page instanceof WebActivity);
        assertEquals("https://static.recipes.example/v6/help/policy.html",
                shadowOf((WebView) page.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionStateFromTheServerAndKeepsIt() throws Exception {
        Activity a = open(AboutActivity::start);
        assertTrue(waitFor(() -> text(a, R.id.activity_about_update_status).equals("当前已是最新版本")));
        // The version shown on the About screen is expected to read "1.0".
        assertEquals("1.0", text(a, R.id.activity_about_version));

        // Later opens show the kept answer and ask the server again, so a newer release is offered.
        server.store.object("version").put("coding", 2);
        Activity again = open(AboutActivity::start);
        assertTrue(waitFor(() -> text(again, R.id.activity_about_update_status).equals("升级到最新版本")));
    }
}
