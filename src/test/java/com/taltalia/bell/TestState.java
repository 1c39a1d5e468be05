package com.taltalia.bell;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Static state that outlives a test's Application in one JVM. */
public final class TestState {

    /** FileProvider keeps each authority's folders in a static cache: drop an earlier test's app folders. */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
