/*
 * Checks UserSession on its own, without a server: login, profile save, initialize and logout,
 * read back through its getters and through the uid and session fields of the envelope that
 * MscHttp.buildMapJson builds. The test instance registers itself on the default EventBus and
 * records the type of each EventMessage it receives; unregister removes it after each test, so a
 * later test's events are not recorded on a stale instance.
 */
package com.valdadex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.UserInfoModle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The login state that every request carries (MscHttp's "p" envelope) and that the screens read. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    /**
     * Event types in arrival order, filled by onEvent.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.getType());
    }

    @After
    public void unregister() {
        // Only the first test registers, so the check avoids unregistering an instance that never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private static UserInfoModle user(String json) {
        return JSON.parseObject(json, UserInfoModle.class);
    }

    private static JSONObject envelope() {
        // Built from an empty parameter map, so the envelope holds only the fields that the
        // session adds.
        return JSON.parseObject(MscHttp.buildMapJson(new HashMap<String, Object>()));
    }

    @Test
    public void loginIsCarriedByRequestsAndSurvivesAProfileReloadUntilLogout() {
        EventBus.getDefault().register(this);
        assertFalse(UserSession.isLoggedIn());
        // When logged out, uid is the empty string, not absent.
        assertEquals("", envelope().getString("uid"));

        UserSession.login(user("{\"uid\":\"7\",\"username\":\"小厨\",\"session\":\"s-7\"}"));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("7", envelope().getString("uid"));
        assertEquals("s-7", envelope().getString("session"));

        // A profile reload (no session in it) updates the user and keeps the login.
        UserSession.saveUserInfo(user("{\"uid\":\"7\",\"username\":\"大厨\"}"));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("大厨", UserSession.getUsername());
        assertEquals("s-7", UserSession.getSession());

        // The stored user is what a new process starts with.
        UserSession.initialize();
        // After initialize the uid still reads 7, so the stored user is read back.
        assertEquals("7", UserSession.getUid());

        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", envelope().getString("session"));
        // Exactly two events arrive, LOGIN then LOGOUT; the profile save and initialize post no
        // EventMessage.
        assertEquals(2, events.size());
        assertEquals(EventMessage.LOGIN, (int) events.get(0));
        assertEquals(EventMessage.LOGOUT, (int) events.get(1));
    }

    @Test
    public void aUserWithoutSessionOrNameIsNotLoggedIn() {
        // A login needs both a session and a username: a user missing either one is not logged in.
        UserSession.login(user("{\"uid\":\"8\",\"username\":\"无会话\"}"));
        assertFalse(UserSession.isLoggedIn());
        UserSession.login(user("{\"uid\":\"8\",\"session\":\"s-8\"}"));
        assertFalse(UserSession.isLoggedIn());
        // The refused login leaves no uid behind.
        assertEquals("", UserSession.getUid());
    }
}
