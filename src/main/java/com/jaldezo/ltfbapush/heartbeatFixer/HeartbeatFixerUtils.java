/*
 * Sends the heartbeat broadcasts through HeartbeatReceiver, driven by a repeating alarm that
 * setHeartbeatFixerEnabled turns on or off. The same PendingIntent identity (request code 0,
 * explicit HeartbeatReceiver intent) is built for both enabling and cancelling, so cancel removes
 * exactly the alarm that was set.
 */
package com.jaldezo.ltfbapush.heartbeatFixer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import static com.jaldezo.ltfbapush.main.LTFBAConfigure.sendDebugInfo;

/**
 * Keeps the FCM connection alive on networks that drop idle connections: Google's heartbeat
 * broadcasts are sent on every network change and by a repeating alarm.
 */
public class HeartbeatFixerUtils {
    /**
     * Five minutes; it is both the delay to the first alarm and the repeat interval.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L;

    public static void setHeartbeatFixerEnabled(Context context, boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent heartbeat = PendingIntent.getBroadcast(context, 0, new Intent(context, HeartbeatReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (enabled) {
            // Inexact and non-wakeup: the system may batch the alarm, and a sleeping device gets
            // it only when it wakes. Enabled at time t, the first heartbeat comes around t +
            // 300000 ms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS, heartbeat);
        } else {
            alarmManager.cancel(heartbeat);
        }
    }

    static boolean isConnected(Context context) {
        // getActiveNetworkInfo is null when no network is active; that case counts as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void sendHeartbeat(Context context) {
        sendDebugInfo("send FCM heartbeat");
        context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
    }
}
