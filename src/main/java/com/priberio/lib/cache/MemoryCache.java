/*
 * Keeps values by string key in one process-wide map. put is synchronized on the instance, so
 * concurrent writers do not corrupt the HashMap, and a repeated key replaces the earlier value.
 */
package com.priberio.lib.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内缓存，进程结束即清空
 */
public class MemoryCache {
    private static final MemoryCache instance = new MemoryCache();
    private final Map<String, Object> cache = new HashMap<>();

    public static MemoryCache getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }
}
