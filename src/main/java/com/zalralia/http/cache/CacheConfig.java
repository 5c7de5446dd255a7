package com.zalralia.http.cache;

/**
 * Switches the response cache for every task.
 */
public final class CacheConfig {
    public static volatile boolean enabled = true;
}
