/*
 * Checks that SessionHandle's calls reach its store: two keyed bundles counted and read back, a
 * value fetched by name, a key removed, a bundle stored and then saved out, and the label returned
 * as given.
 */
package games.f2f.decked.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.bridge.SessionHandle;

@RunWith(RobolectricTestRunner.class)
public class SessionHandleTest {

    @Test
    public void handlesCallsReachTheStore() {
        SessionHandle handle = SessionHandle.open(RuntimeEnvironment.getApplication(), "decked", "table", "test", null);
        Bundle bundle = new Bundle();
        bundle.putString("card", "ace");
        handle.put("hands", "Ann", bundle);
        handle.replace("hands", "Bob", bundle);
        // Both put under one name and replace under another leave an entry, which makes 2.
        assertEquals(2, handle.count("hands"));
        assertEquals("ace", handle.fetchBundles("hands", "Bob").get(0).getString("card"));
        handle.putValue("hands", "Ann", 7);
        // fetchValues returns a map keyed by name.
        assertEquals(7, handle.fetchValues("hands", "Ann", false).get("Ann"));
        handle.removeKey("hands");
        assertEquals(0, handle.count("hands"));
        // The stored bundle is expected back through save, so the saved copy holds the same card.
        handle.store(bundle);
        Bundle saved = new Bundle();
        handle.save(saved);
        assertEquals("ace", saved.getString("card"));
        assertEquals("test", handle.getLabel());
    }
}
