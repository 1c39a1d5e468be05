package com.taltalia.bell;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;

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
}
