/*
 * Drives the message settings screen as a logged-in user and checks what reaches that user's
 * record in the server store. The first test turns two switches off, finishes the screen, waits
 * for a settings object on user 1, then reopens the screen to see the saved values read back. The
 * second finishes without changes and expects no settings object at all.
 */
package com.valdadex.android.message;

import static com.valdadex.android.Screens.login;
import static com.valdadex.android.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.MessageSettingActivity;
import com.valdadex.android.activity.SettingActivity;
import com.valdadex.android.user.UserTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message settings opened from the settings screen: read from and saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingsTest extends UserTestBase {

    @Test
    public void switchedOffKindsAreSavedOnLeaving() throws Exception {
        login("厨房小白", "secret1");
        Activity settings = open(SettingActivity::start);
        // The settings row opens the message settings screen, and follow returns the activity it
        // started.
        click(settings, R.id.activity_settings_msgsettings);
        Activity a = follow(settings);
        assertTrue(a instanceof MessageSettingActivity);
        Switch comment = a.findViewById(R.id.activity_settingsmessage_comment);
        // Waits until comment shows checked, its loaded state, before any switch is changed.
        assertTrue(waitFor(comment::isChecked));

        comment.setChecked(false);
        ((Switch) a.findViewById(R.id.activity_settingsmessage_follow)).setChecked(false);
        // Leaving the screen is what sends the settings, so waitFor polls the store until they
        // arrive.
        a.finish();
        assertTrue(waitFor(() -> server.store.user("1").containsKey("settings")));
        assertEquals(0, server.store.user("1").getJSONObject("settings").getIntValue("comment"));
        assertEquals(0, server.store.user("1").getJSONObject("settings").getIntValue("follow"));
        // The untouched kind is saved as 1, as privately shows.
        assertEquals(1, server.store.user("1").getJSONObject("settings").getIntValue("privately"));

        Activity again = open(MessageSettingActivity::launch);
        Switch privately = again.findViewById(R.id.activity_settingsmessage_privately);
        // Reopened, the screen reads the saved values back: privately on, comment off.
        assertTrue(waitFor(privately::isChecked));
        assertTrue(!((Switch) again.findViewById(R.id.activity_settingsmessage_comment)).isChecked());
    }

    @Test
    public void leavingUnchangedSendsNothing() throws Exception {
        login("厨房小白", "secret1");
        Activity a = open(MessageSettingActivity::launch);
        assertTrue(waitFor(((Switch) a.findViewById(R.id.activity_settingsmessage_comment))::isChecked));
        a.finish();
        // settle lets posted work run, so a send on leaving would already have reached the store.
        settle();
        assertTrue(!server.store.user("1").containsKey("settings"));
    }
}
