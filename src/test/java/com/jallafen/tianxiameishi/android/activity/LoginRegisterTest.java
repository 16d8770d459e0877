/*
 * Drives the login, register and push screens against the stub server held in server. Each flow
 * fills in the activity's fields, submits through the first options menu item and waits for the
 * screen to finish or for a toast. It then checks the app's signed-in state and the server's
 * store. The push check also starts a PushServer over the same store and binds PushService to it,
 * so messages inserted into the store reach the notification manager.
 */
package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.tianxiameishi.android.push.PushService;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends ServerTestBase {

	LoginActivity login(String username, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.usernameInput.setText(username);
		activity.passwordInput.setText(password);
		// Menu item 0 submits the form. The activity is returned unfinished, so callers wait on it
		// themselves.
		shadowOf(activity).clickMenuItem(0);
		return activity;
	}

	@Test
	public void loginSignsInAndKeepsTheCredentialsEncrypted() throws Exception {
		// Gives the stored user a big avatar path, so the signed-in user's avatar can be traced
		// back to the server's data.
		server.store.find("users", "username", "厨房小白").put("bigavatar", "/img/u1-big.png");
		final LoginActivity activity = login("厨房小白", "secret1");
		waitFor("the login", activity::isFinishing);
		assertTrue(app().isLoggedIn());
		assertEquals("1", app().userInfo.getuId());
		assertEquals("厨房小白", app().userInfo.getUserName());
		assertTrue(app().userInfo.getAvatarBig().endsWith("/img/u1-big.png"));
		assertTrue(app().userInfo.getAvatarMid().endsWith("/img/u1.png"));

		SharedPreferences stored = app().getSharedPreferences("com.jallafen.tianxiameishi.android.user", 0);
		assertFalse(stored.getString("password", "").isEmpty());
		// The stored password must be present yet must not contain the plain text, which shows it
		// was kept in another form.
		assertFalse(stored.getString("password", "").contains("secret1"));

		// The next start logs in again from the stored credentials alone.
		String firstSid = app().userInfo.getSid();
		// The wait below watches this cleared session id. A non-null id again means autoLogin
		// signed in from the stored values, and a different id shows it was a fresh login.
		app().userInfo.setSid(null);
		app().autoLogin(new android.os.Handler());
		waitFor("the automatic login", () -> app().userInfo.getSid() != null);
		assertFalse(firstSid.equals(app().userInfo.getSid()));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		final LoginActivity activity = login("厨房小白", "wrong");
		// A refused login shows only through its toast, so the wait matches that text.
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
		assertTrue(app().userInfo.getAvatarMid().endsWith("/img/u" + app().userInfo.getuId() + ".png"));
		// After registering, the next activity started is TjGuanzhuActivity.
		assertEquals(TjGuanzhuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The new user's zone shows when they joined, as a date, and no reload button.
		android.content.Intent mine = new android.content.Intent(app(), UserZoneActivity.class);
		mine.putExtra("uid", app().userInfo.getuId());
		final UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class, mine).setup().get();
		waitFor("the zone", () -> "新厨师".equals(zone.nameView.getText().toString()));
		// Checks the shape: four digits, two, two, then hours and minutes, without fixing which
		// date.
		assertTrue(zone.joinTimeView.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals(android.view.View.GONE, zone.reloadLayout.getVisibility());

		// Logging out and back in under the new name shows the server kept the registered
		// credentials.
		app().logout();
		final LoginActivity again = login("新厨师", "pw123");
		waitFor("the login of the new user", again::isFinishing);
		assertEquals("新厨师", app().userInfo.getUserName());
	}

	@Test
	public void registerRefusesATakenNameAndABadEmail() throws Exception {
		RegisterActivity badEmail = register("另一个", "pw", "not-an-email");
		// The bad email is refused on the screen itself, so the toast is already there with no
		// wait.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(badEmail.isFinishing());

		final RegisterActivity taken = register("面点师傅", "pw", "m@example.com");
		waitFor("the refusal", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taken.isFinishing());
		assertFalse(app().isLoggedIn());
	}

	@Test
	public void theBoundPushServiceShowsTheSignedInUsersUnreadMessages() throws Exception {
		// Every stored message is marked read first, so the unread count rises only by the
		// messages inserted below.
		for (JSONObject m : server.store.table("messages")) m.put("unread", "0");
		String[][] mine = {{"9801", "今晚一起包饺子", "1766000000"}, {"9802", "记得带上醋", "1766000100"}};
		for (String[] m : mine) {
			server.store.insert("messages", JSONObject.parseObject("{\"pid\":\"" + m[0] + "\",\"uid\":\"3\",\"touid\":\"1\",\"message\":\""
					+ m[1] + "\",\"dateline\":\"" + m[2] + "\",\"unread\":\"1\"}"));
		}
		final LoginActivity activity = login("厨房小白", "secret1");
		waitFor("the login", activity::isFinishing);
		// The push server's actual port is read back from port() and put in a system property
		// before the service is built.
		PushServer push = PushServer.start(server.store, 0);
		System.setProperty("msc.push.port", String.valueOf(push.port()));
		final int before = app().getNewMsgNum();
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().bind();
		try {
			final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			// Both unread messages arrive, but a single notification remains and its ticker holds
			// the later message.
			waitFor("the second message", () -> shadowOf(notifications).size() == 1
					&& "汤羹达人: 记得带上醋".equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText)));
			assertEquals(before + 2, app().getNewMsgNum());
			// A message sent while connected is pushed then, once.
			server.store.insert("messages", JSONObject.parseObject("{\"pid\":\"9803\",\"uid\":\"3\",\"touid\":\"1\",\"message\":\"醋买好了\",\"dateline\":\"1766000200\",\"unread\":\"1\"}"));
			waitFor("the third message", () -> "汤羹达人: 醋买好了".equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText)));
			assertEquals(before + 3, app().getNewMsgNum());
			// The stopped service leaves the push server: a message sent meanwhile is neither pushed nor shown.
			service.destroy();
			// Destroying the service must close its connection to the push server before the next
			// message is inserted.
			assertTrue(Screens.waitUntil(() -> push.connected() == 0));

			// Once the message list was read, binding again brings only a message sent since.
			final MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
			waitFor("the message list", () -> list.adapter.getCount() > 0);
			server.store.insert("messages", JSONObject.parseObject("{\"pid\":\"9804\",\"uid\":\"3\",\"touid\":\"1\",\"message\":\"马上到\",\"dateline\":\"1766000300\",\"unread\":\"1\"}"));
			// With no service connected, the new message is not pushed and the notification still
			// shows the third message.
			assertFalse(push.pushed("9804"));
			assertEquals("汤羹达人: 醋买好了", String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));
			service = Robolectric.buildService(PushService.class).create().bind();
			waitFor("the fourth message", () -> "汤羹达人: 马上到".equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText)));
			// The count is 1, not before + 4: opening the message list reset it, and the rebound
			// service brings only the one message sent since.
			assertEquals(1, app().getNewMsgNum());
		} finally {
			// Whatever fails, the last bound service is destroyed, the push server stopped and the
			// property cleared, so later tests see none of them.
			service.destroy();
			push.stop();
			System.clearProperty("msc.push.port");
		}
	}
}
