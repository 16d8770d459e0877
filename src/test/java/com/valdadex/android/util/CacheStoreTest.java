/*
 * Checks that CacheStore keys each stored string by both its name and its type, and that load
 * turns stored text of nested arrays back into nested ArrayLists.
 */
package com.valdadex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The disk copy that the about screen keeps of the version answer, and the stored lists of the address picker. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void aWrittenCopyIsReadBackUnderItsNameAndTypeOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been written under this name yet, so the read gives null.
        assertNull(CacheStore.read(context, "event_getEventShow", "json"));
        CacheStore.write(context, "event_getEventShow", "json", "{\"v\":1}");
        assertEquals("{\"v\":1}", CacheStore.read(context, "event_getEventShow", "json"));
        // Same name with another type reads null, because the type is part of the key.
        assertNull(CacheStore.read(context, "event_getEventShow", "xml"));

        // The type may be null. Loading then gives an outer list whose second inner list holds two
        // cities, and the test reads the second of them.
        CacheStore.write(context, "address.citys", null, "[[\"北京市\"],[\"广州市\",\"深圳市\"]]");
        ArrayList<?> cities = (ArrayList<?>) CacheStore.load(context, "address.citys", 0);
        assertEquals("深圳市", ((ArrayList<?>) cities.get(1)).get(1));
    }
}
