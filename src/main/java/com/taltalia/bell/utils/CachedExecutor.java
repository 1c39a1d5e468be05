/*
 * Process-wide holder of one cached thread pool, created eagerly, whose threads are made on demand
 * and reused; BitmapCache runs its task loop on it.
 */
package com.taltalia.bell.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedExecutor {
    private static CachedExecutor instance = new CachedExecutor();
    private ExecutorService executor;

    private CachedExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static CachedExecutor getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
