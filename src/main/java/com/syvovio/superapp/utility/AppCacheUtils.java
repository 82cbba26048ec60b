/*
 * Process-wide, eagerly created singleton map of flags. getBoolean reads a flag, treating anything
 * but a stored Boolean.TRUE as false.
 */
package com.syvovio.superapp.utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory flags that live as long as the app process (not persisted, unlike SharedPref).
 */
public class AppCacheUtils {

    private static final AppCacheUtils sInstance = new AppCacheUtils();

    /**
     * ConcurrentHashMap lets any thread read without locking, but it rejects null keys, so
     * getBoolean(null) throws.
     */
    private final Map<String, Object> mCache = new ConcurrentHashMap<>();

    private AppCacheUtils() {
    }

    public static AppCacheUtils getIns() {
        return sInstance;
    }

    /**
     * false when the key was never set.
     */
    public boolean getBoolean(String key) {
        // Missing keys and non-Boolean values both give false; for example, a stored String "true"
        // reads as false.
        return Boolean.TRUE.equals(mCache.get(key));
    }
}
