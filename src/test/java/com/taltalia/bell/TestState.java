package com.taltalia.bell;

import androidx.core.content.FileProvider;

import com.taltalia.bell.device2.DeviceClient;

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

    /** A DeviceClient arms its answer time-out on an io thread after it sends: wait for that before answering. */
    public static void awaitPendingAnswer(Object listener) throws Exception {
        if (!(listener instanceof DeviceClient)) return;
        Field timeout = DeviceClient.class.getDeclaredField("ackTimeoutDisposable");
        timeout.setAccessible(true);
        for (int i = 0; i < 250 && timeout.get(listener) == null; i++) Thread.sleep(20);
    }
}
