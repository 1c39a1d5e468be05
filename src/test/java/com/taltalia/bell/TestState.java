package com.taltalia.bell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import glnk.client.GlnkChannel;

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

    /** A device with these name, gid, user and password, then what more sets. */
    public static DeviceBean device(String name, String gid, String user, String password, Consumer<DeviceBean> more) {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceName(name);
        bean.setGid(gid);
        bean.setUserName(user);
        bean.setPassword(password);
        more.accept(bean);
        return bean;
    }

    /** Stores the device in the app's database, as the device list stores it. */
    public static DeviceBean saveDevice(String name, String gid, String user, String password, Consumer<DeviceBean> more) {
        DeviceBean bean = device(name, gid, user, password, more);
        BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
        db.insertDevice(bean);
        db.close();
        return bean;
    }

    /** Adds the device (user admin, password pw) through DeviceManager as the add screens do; returns it read back. */
    public static DeviceBean addDevice(String name, String gid, Consumer<DeviceBean> more) {
        Application app = RuntimeEnvironment.getApplication();
        SdkManager.getInstance().init(app);
        DeviceManager.getInstance().addDevice(app, device(name, gid, "admin", "pw", more), new ProgressDialogCallback());
        return DeviceManager.getInstance().findDevice(app, gid, 2);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on, 100 ms a step, until done holds (work on other threads included). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(null, done);
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(what, ok);
    }

    /** The latest request of this kind the app sent to the device, or null. */
    public static GlnkChannel.Sent lastSent(String kind) {
        GlnkChannel.Sent found = null;
        synchronized (GlnkChannel.SENT) {
            for (GlnkChannel.Sent s : GlnkChannel.SENT) if (s.kind.equals(kind)) found = s;
        }
        return found;
    }

    /** The next service the app started that is of this class (others started before it are skipped). */
    public static Intent startedService(Class<?> service) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getName().equals(started.getComponent().getClassName()));
        return started;
    }
}
