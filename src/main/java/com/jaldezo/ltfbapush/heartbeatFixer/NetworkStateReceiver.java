/*
 * Logs each connectivity change. When connected and the FCM channel is enabled in LTFBAConfigure,
 * it logs whether FcmPushService already holds a token and wakes the requests waiting in
 * LTFBAPushService. Without a connection, or with the channel off, it only logs.
 */
package com.jaldezo.ltfbapush.heartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldezo.ltfbapush.fcm.FcmPushService;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;

import static com.jaldezo.ltfbapush.main.LTFBAConfigure.sendDebugInfo;

/**
 * Back on a network, the FCM token is read again (which starts making one if there is none) and
 * the requests waiting for it are woken.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = HeartbeatFixerUtils.isConnected(context);
        sendDebugInfo("network connected: " + connected);
        if (connected && LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            // The token is read here only to log whether it is non-null; its value is not used.
            sendDebugInfo("fcm token present: " + (FcmPushService.getSingleton().getToken() != null));
            LTFBAPushService.notifyFcmLock();
        }
    }
}
