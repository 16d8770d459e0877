package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends ServerTestBase {

	LoginActivity login(String username, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.usernameInput.setText(username);
		activity.passwordInput.setText(password);
		shadowOf(activity).clickMenuItem(0);
		return activity;
	}

	@Test
	public void loginSignsInAndKeepsTheCredentialsEncrypted() throws Exception {
		final LoginActivity activity = login("厨房小白", "secret1");
		waitFor("the login", activity::isFinishing);
		assertTrue(app().isLoggedIn());
		assertEquals("1", app().userInfo.getuId());
		assertEquals("厨房小白", app().userInfo.getUserName());

		SharedPreferences stored = app().getSharedPreferences("com.jallafen.tianxiameishi.android.user", 0);
		assertFalse(stored.getString("password", "").isEmpty());
		assertFalse(stored.getString("password", "").contains("secret1"));

		// The next start logs in again from the stored credentials alone.
		String firstSid = app().userInfo.getSid();
		app().userInfo.setSid(null);
		app().autoLogin(new android.os.Handler());
		waitFor("the automatic login", () -> app().userInfo.getSid() != null);
		assertFalse(firstSid.equals(app().userInfo.getSid()));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		final LoginActivity activity = login("厨房小白", "wrong");
		waitFor("the refusal", () -> "登录失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(app().isLoggedIn());
		assertNull(app().userInfo.getSid());
	}

	RegisterActivity register(String username, String password, String email) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.usernameInput.setText(username);
		activity.passwordInput.setText(password);
		activity.emailInput.setText(email);
		shadowOf(activity).clickMenuItem(0);
		return activity;
	}

	@Test
	public void registerCreatesTheUserWhoCanThenLogIn() throws Exception {
		final RegisterActivity activity = register("新厨师", "pw123", "cook@example.com");
		waitFor("the registration", activity::isFinishing);
		assertTrue(app().isLoggedIn());
		assertEquals(TjGuanzhuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		app().logout();
		final LoginActivity again = login("新厨师", "pw123");
		waitFor("the login of the new user", again::isFinishing);
		assertEquals("新厨师", app().userInfo.getUserName());
	}

	@Test
	public void registerRefusesATakenNameAndABadEmail() throws Exception {
		RegisterActivity badEmail = register("另一个", "pw", "not-an-email");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(badEmail.isFinishing());

		final RegisterActivity taken = register("面点师傅", "pw", "m@example.com");
		waitFor("the refusal", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing());
		assertFalse(app().isLoggedIn());
	}
}
