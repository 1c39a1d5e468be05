/*
 * Wraps the one GlnkClient the app uses. init registers a device-status listener and then stores
 * the client, and the stored client also serves as the "started" flag. After that, addGid has the
 * SDK watch a device, and every status change it reports lands in DeviceState and reaches EventBus
 * subscribers. isInitialized, getClient and addGid all depend on init having run; addGid before
 * init meets a null client. execute queues work on the main thread through the shared handler.
 */
package com.taltalia.bell.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.entity.pair.DeviceStatusEvent;
import com.taltalia.core.util.Logger;

import org.greenrobot.eventbus.EventBus;

import glnk.client.GlnkClient;

/**
 * Holds the P2P SDK's client. Once started, each device state the SDK reports for a watched GID is
 * kept in DeviceState and posted as a DeviceStatusEvent.
 */
public class SdkManager {
    /**
     * Created eagerly, so every caller shares the same client and handler.
     */
    private static final SdkManager instance = new SdkManager();
    /**
     * Device clients need a Looper for their replies, so tasks run on the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GlnkClient client;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * BaseActivity calls this for every activity; only the first call starts the SDK.
     */
    public synchronized void init(Context context) {
        // The check and the set both happen inside this synchronized method, so two concurrent
        // first calls cannot both start the SDK.
        if (client != null) {
            return;
        }
        GlnkClient glnkClient = GlnkClient.getInstance();
        glnkClient.init(context);
        // The state is stored before the event is posted, so a subscriber that reads DeviceState
        // while handling the event already sees the new status.
        glnkClient.setOnDeviceStatusListener((gid, status) -> {
            Logger.info("device status: " + gid + " " + status);
            DeviceState.setChannelState(gid, status);
            EventBus.getDefault().post(new DeviceStatusEvent(gid, status));
        });
        // Assigned only after the listener is in place, so isInitialized turns true only for a
        // fully set-up client.
        client = glnkClient;
    }

    public boolean isInitialized() {
        return client != null;
    }

    public GlnkClient getClient() {
        return client;
    }

    /**
     * Has the SDK watch the device, so its state gets reported.
     */
    public void addGid(String gid) {
        client.addGID(gid);
    }

    public void execute(Runnable task) {
        // The task runs later on the main looper, never inside the caller's own call.
        handler.post(task);
    }
}
