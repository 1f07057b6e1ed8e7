/*
 * Stores values per key in a SoftCache plus a per-key load timestamp, and calls the supplied
 * CacheUpdater to reload an entry. The constructor takes the timeout in minutes. A read reloads
 * when forced, when caching is off in preferences, or when the entry is missing or stale.
 * `markChanged` clears the stored values, so the next read of any key reloads.
 */
package com.albelix.myfitapplib.network;

import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import de.fenvemex.android.utils.SoftCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TimeoutCache<K, T> {

    public interface CacheUpdater<UK, UT> {

        /**
         * Returns the fresh value for a key. An IOException it throws passes straight to the
         * caller of `getData`, and the cache is left unchanged.
         */
        UT update(UK key) throws IOException;

    }

    private static final String TAG = "com.albelix.myfitapplib.network.TimeoutCache";

    private final CacheUpdater<K, T> update;
    private final SoftCache<K, T> cached;
    /**
     * Kept outside the SoftCache, so a timestamp can outlive its value. A missing value still
     * forces a reload, so a stale timestamp alone never serves null.
     */
    private final Map<K, Long> cached_ts;
    private long CACHE_TIMEOUT = 10 * 60 * 1000;
    private K cached_key;

    public TimeoutCache(int timeoutMin, CacheUpdater<K, T> update) {
        super();
        this.update = update;
        CACHE_TIMEOUT = timeoutMin;
        // Converts minutes to milliseconds. For example, timeoutMin 10 gives 60 * 1000 * 10 =
        // 600000.
        CACHE_TIMEOUT = 60 * 1000 * CACHE_TIMEOUT;
        this.cached = new SoftCache<>(5, CACHE_TIMEOUT);
        this.cached_ts = new HashMap<>();

    }

    public T refreshData(K forKey) throws IOException {
        return getData(forKey, true);
    }

    public T getData(K forKey) throws IOException {
        return this.getData(forKey, false);
    }

    public T getData(K forKey, boolean force) throws IOException {

        T result = this.cached.get(forKey);
        Long ts = this.cached_ts.get(forKey);

        // Uses a strict less-than. A value stored at t = 0 with a 600000 ms timeout is still
        // served at t = 600000 and reloaded from t = 600001. A null result from the updater is
        // stored, but it counts as a miss on the next read.
        if ( force || ( !Preferences.isCacheActive(App.instance())) || result == null ||
                 ts == null || (ts + CACHE_TIMEOUT) < System.currentTimeMillis()) {

            result = this.update.update(forKey);
            this.cached.put(forKey, result);
            // The timestamp is taken after the updater returns, so the slow load time does not
            // count against the entry's lifetime.
            this.cached_ts.put(forKey, System.currentTimeMillis());

        }

        return result;

    }

    public void markChanged() {
        this.cached.clearCache();
    }

}
