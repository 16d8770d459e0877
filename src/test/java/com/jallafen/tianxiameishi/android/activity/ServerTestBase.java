package com.jallafen.tianxiameishi.android.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.jallafen.tianxiameishi.android.MyApplication;
import com.valdadex.android.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server for each test and points the app's requests at it. */
public abstract class ServerTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("msc.server", server.url());
	}

	@After
	public void stopServer() {
		Screens.endTest();
		System.clearProperty("msc.server");
		server.stop();
	}

	MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Signs in as 厨房小白 (uid 1) through the login screen. */
	static void signIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.usernameInput.setText("厨房小白");
		login.passwordInput.setText("secret1");
		shadowOf(login).clickMenuItem(0);
		waitFor("the login", login::isFinishing);
	}

	/** Screens.waitUntil; fails when the condition does not hold by then. */
	static void waitFor(String what, BooleanSupplier condition) {
		if (!Screens.waitUntil(condition)) fail("timed out waiting for " + what);
	}
}
