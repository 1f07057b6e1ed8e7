/*
 * Checks that a SoftCache with capacity 2 and a 1000 ms purge delay still returns entries put
 * beyond its capacity, and that a is gone once the main looper's clock passes the delay.
 */
package de.fenvemex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftCacheTest {

    @Test
    public void keepsEntriesPastCapacityUntilThePurgeTimerRuns() {
        SoftCache<String, String> cache = new SoftCache<>(2, 1000L);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");

        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.get("c"));

        // 1001 ms is just past the 1000 ms delay, so the purge timer queued on the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        assertNull(cache.get("a"));
    }
}
