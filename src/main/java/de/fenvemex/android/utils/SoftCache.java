package de.fenvemex.android.utils;

import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoftCache<K, V> {
    private final int HARD_CACHE_CAPACITY;
    private final long DELAY_BEFORE_PURGE;

    // Hard cache, with a fixed maximum capacity and a life duration
    private final HashMap<K, V> sHardBitmapCache;

    // Soft cache for bitmaps kicked out of hard cache
    private final ConcurrentHashMap<K, SoftReference<V>> sSoftBitmapCache;

    private final Handler purgeHandler;

    private final Runnable purger;

    public SoftCache(int hardCacheCapacity) {
        this(hardCacheCapacity, 300000L);
    }

    public SoftCache(int hardCacheCapacity, long delayBeforePurge){
        HARD_CACHE_CAPACITY = hardCacheCapacity;
        DELAY_BEFORE_PURGE = delayBeforePurge;
        sHardBitmapCache = new LinkedHashMap<K, V>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Entries push-out of hard reference cache are transferred to soft reference cache
                if (size() > HARD_CACHE_CAPACITY) {
                    sSoftBitmapCache.put(eldest.getKey(), new SoftReference<V>(eldest.getValue()));
                    return true;
                } else
                    return false;
            }
        };
        sSoftBitmapCache = new ConcurrentHashMap<K, SoftReference<V>>(HARD_CACHE_CAPACITY / 2);
        purgeHandler = new Handler();
        purger = new Runnable() {
            @Override
            public void run() {
                clearCache();
            }
        };
    }

    public void put(K key, V bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(key, bitmap);
                Log.d("SoftCache","SoftCache capacity:"+sHardBitmapCache.size());
            }
        }
    }

    public V get(K key) {
        V bitmap;

        // First try the hard reference cache
        resetPurgeTimer();
        synchronized (sHardBitmapCache) {
            bitmap = sHardBitmapCache.get(key);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the most recent position, so that it is removed last
                sHardBitmapCache.remove(key);
                sHardBitmapCache.put(key, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<V> bitmapReference = sSoftBitmapCache.get(key);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(key);
            }
        }

        return null;
    }

    public void clearCache() {
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }

    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        if(DELAY_BEFORE_PURGE>0) {
            purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
        }
    }
}
