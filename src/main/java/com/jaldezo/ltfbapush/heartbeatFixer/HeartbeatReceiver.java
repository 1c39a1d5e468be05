/*
 * Sends the heartbeat broadcasts only while a network is connected, since on a broadcast without a
 * network they would have nothing to refresh.
 */
package com.jaldezo.ltfbapush.heartbeatFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network change (registered by LTFBAPushService) or the heartbeat alarm: sends the heartbeat.
 */
public class HeartbeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HeartbeatFixerUtils.isConnected(context)) {
            HeartbeatFixerUtils.sendHeartbeat(context);
        }
    }
}
