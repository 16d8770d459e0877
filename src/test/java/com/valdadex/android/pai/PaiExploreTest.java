package com.valdadex.android.pai;

import android.app.Activity;
import android.content.Intent;

import com.valdadex.android.Screens;
import com.valdadex.android.activity.PaiDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaiExploreTest extends PaiTestBase {
    @Test
    public void explore() throws Exception {
        login("厨房小白", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaiDetails.class).putExtra("id", "202");
        Activity a = Screens.start(intent).get();
        Screens.waitUntil(() -> Screens.texts(a).contains("一锅热汤暖一冬"));
        System.out.println("TEXTS " + Screens.texts(a));
    }
}
