/*
 * Asks Firebase for the instance ID and logs the token or the failure. In either case it then
 * calls LTFBAPushService.notifyFcmLock, so that callers waiting for a token are released even when
 * none was made, and it ends the service for that start.
 */
package com.jaldezo.ltfbapush.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldezo.ltfbapush.main.LTFBAPushService;

import static com.jaldezo.ltfbapush.main.LTFBAConfigure.sendDebugInfo;

/**
 * Started by FcmPushService.initFcmPush: has the FCM token made, then wakes the requests that wait
 * for it in LTFBAPushService, and stops.
 */
public class LTFBInstanceIDService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The completion listener is attached without an executor, so it runs on the main thread
        // after the token request finishes.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                sendDebugInfo("FCM token: " + task.getResult().getToken());
            } else {
                sendDebugInfo("FCM token failed: " + task.getException());
            }
            // Called on both outcomes: a waiter released by a failure finds no token, instead of
            // waiting indefinitely.
            LTFBAPushService.notifyFcmLock();
            // Stops the service only if startId is still the latest start, so an overlapping start
            // request is not cut short.
            stopSelf(startId);
        });
        // If the process is killed before the task completes, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
