/*
 * A singleton that connects both push SDKs to the app's data. initPushSdk starts the two channels
 * with the same device token. Each alarm then passes through onAlarmMessage, which finds the
 * device and saves a call-log row through the device-package PushManager. It then posts a
 * notification and, for a call only, raises the live flag and posts the AlarmMessageInfo on
 * EventBus. The setting methods forward to that same device-package PushManager and turn its
 * ViewCallback into a single PushListener result, storing the new setting on the DeviceBean only
 * on success.
 */
package com.taltalia.bell.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.extel.extelconnect.R;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.sydefen.LTPushSevices;
import com.sydefen.service.AlarmMessage;
import com.taltalia.bell.activity.CacheActivity;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.utils.DeviceIdHelper;
import com.taltalia.common.app.BaseApplication;
import com.taltalia.core.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Push entry of the app: starts the MQTT (LTPushSevices) and FCM (LTFBAPushService) channels and
 * turns an arrived alarm into a call-log row, a notification and, for a call, the ring screen.
 */
public class PushManager {
    // Alarm type code of a doorbell call; other codes (e.g. "2" motion) are only logged and notified.
    private static final String TYPE_CALL = "14";
    /**
     * Notification channel id. Calling createNotificationChannel again with an existing id does
     * not add a second channel, so showNotification can call it for every alarm.
     */
    private static final String CHANNEL_ID = "alarm";

    private static final PushManager instance = new PushManager();
    /**
     * Counts notifications posted by this process. It starts at 0 on every process start, so ids
     * repeat after a restart.
     */
    private int notificationId;

    public interface PushListener {
        void onCompleted(boolean success);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initPushSdk(Context context) {
        String deviceToken = DeviceIdHelper.getDeviceToken(context);
        // MQTT token "brand/phone id", the brand cut to 7 characters as LTPushSevices does
        String brand = context.getString(R.string.app_name);
        // A name of 8 or more characters is cut to its first 7; for example, a 10-character name
        // keeps 7, and a 7-character name stays whole.
        if (brand.length() >= 8) brand = brand.substring(0, 7);
        LTPushSevices sdk = LTPushSevices.getSingleton().setDebugMode(DeviceState.isDebugMode);
        // Initialized with the combined token, then started.
        sdk.PushInit(context, brand + "/" + deviceToken);
        sdk.ActionStart(context);

        LTFBAPushService fba = LTFBAPushService.getSingleton();
        // the activity that the alarm server's notification opens (an action CacheActivity answers)
        LTFBAConfigure.setThirdChannelActivity(CacheActivity.class.getName());
        fba.setDebugMode(context, DeviceState.isDebugMode);
        fba.setLTImeiToken(deviceToken);
        // The result is only logged, and nothing here retries after a failure.
        fba.initLTFBAPush(context, logCallback("initLTFBAPush"));
    }

    /**
     * @param source 0 = MQTT push (PushReceiver), 1 = FCM (FcmIntentService); message may be null
     */
    public synchronized void onAlarmMessage(Context context, int source, AlarmMessage message) {
        // A null message is dropped. The method is synchronized, so alarms from both channels are
        // handled one at a time and their counter increments and database writes do not
        // interleave.
        if (message == null) return;
        Logger.info("alarm(" + source + ") gid: " + message.getGid() + " type: " + message.getTypeCode() + " time: " + message.getAlarmTime());
        // An alarm whose GID matches no known device is dropped, leaving no row and no
        // notification.
        DeviceBean device = DeviceManager.getInstance().findDevice(context, message.getGid(), 2);
        if (device == null) return;
        // Compared as a string with the constant first, so a null type code counts as not a call.
        boolean isCall = TYPE_CALL.equals(message.getTypeCode());
        AlarmMessageInfo info = new AlarmMessageInfo(message, device.getDeviceName(), BaseApplication.isBackground());
        AlarmBean callLog = new AlarmBean();
        callLog.setDeviceName(device.getDeviceName());
        callLog.setGid(device.getGid());
        callLog.setDate(info.getAlarmTime());
        // Stored as 1 for a call and 0 for any other alarm type.
        callLog.setIsCallIn(isCall ? 1 : 0);
        // refused until CallinActivity or LoadingActivity records the answer
        callLog.setIsRefuse(1);
        callLog.setChannel(info.getChannel());
        callLog.setUserName(device.getUserName());
        callLog.setPassword(device.getPassword());
        callLog.setAlarmType(message.getTypeCode());
        // Opened and closed around a single save. The notification only follows once the row is
        // written.
        BellDatabase database = new BellDatabase(context);
        com.taltalia.bell.device.PushManager.getInstance().saveCallLog(database, callLog);
        database.close();

        // Calls and other alarms both get a notification; isCall only chooses the icon.
        showNotification(context, device, isCall);
        if (isCall) {
            // The flag is set before the post, so subscribers handling the event already see it.
            DeviceState.isLiveVisible = true;
            EventBus.getDefault().post(info);
        }
    }

    private void showNotification(Context context, DeviceBean device, boolean isCall) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Earlier versions rely on the priority set
        // on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent tap = new Intent(context, NotificationReceiver.class);
        tap.putExtra("gid", device.getGid());
        tap.putExtra("device_name", device.getDeviceName());
        // The channel count travels as a String, so the receiver has to read it as a string extra.
        tap.putExtra("device_channels", String.valueOf(device.getChannelCount()));
        // Pre-increment, so the first notification gets id 1. The same value is the PendingIntent
        // request code; with FLAG_UPDATE_CURRENT, a shared code would rewrite an earlier
        // notification's extras.
        int id = ++notificationId;
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(isCall ? R.drawable.ico_ring_answer : R.drawable.ico_motion)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(device.getDeviceName())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Each id is new within the process, so earlier alarm notifications stay listed instead of
        // being replaced.
        manager.notify(id, notification);
    }

    /**
     * Clears every notification this app has posted, not only alarm ones.
     */
    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * After a new FCM token (FcmIntentService sets "anrp"), the alarm server gets it through resume.
     */
    public void resetPushState(Context context) {
        // Does nothing unless a resume is pending. The flag is cleared only on success, so a
        // failed resume is tried again on the next call.
        if (!ConfigPreferences.getInstance(context).isPushResumePending()) return;
        LTFBAPushService.getSingleton().resumeDevicesPushService(new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMsg) {
                Logger.error("resume push failed: " + errCode + " " + errMsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                Logger.info("resume push: " + result);
                ConfigPreferences.getInstance(context).setPushResumePending(false);
            }
        });
    }

    public boolean hasFcmToken() {
        // True only when the SDK holds a non-empty token; TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(LTFBAPushService.getSingleton().getFcmToken());
    }

    /**
     * Ring alerts (setting 0) for a newly added device, after the wait that lets the server know it.
     */
    public void initPushForDevice(Context context, DeviceBean device, PushListener listener) {
        // Uses the delayed send, but the listener still gets one result through pushCallback, and
        // setting 0 is stored on success.
        com.taltalia.bell.device.PushManager.getInstance().sendAlarmSettingWithDelay(context, device, 0, true,
                pushCallback(device, 0, listener));
    }

    /**
     * @param state 0 ring, 1 motion, 2 ring and motion, 3 off
     */
    public void setPushState(Context context, DeviceBean device, int state, PushListener listener) {
        // device keeps its old push setting unless the send reports success.
        com.taltalia.bell.device.PushManager.getInstance().sendAlarmSetting(context, device, state,
                pushCallback(device, state, listener));
    }

    private ViewCallback pushCallback(final DeviceBean device, final int state, final PushListener listener) {
        // sendAlarmSetting reports success by onSuccess and failure by hideProgress alone
        return new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object data) {
                // The shared DeviceBean is updated before the listener hears true, so the listener
                // already reads the new setting.
                device.setPushSetting(state);
                listener.onCompleted(true);
            }

            @Override
            public void hideProgress() {
                listener.onCompleted(false);
            }
        };
    }

    /**
     * Builds a callback that only logs, prefixing each line with the given label; for example, a
     * failure logs "initLTFBAPush failed: " followed by the code and message.
     */
    private LTFBACallback logCallback(final String what) {
        return new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errCode, String errMsg) {
                Logger.error(what + " failed: " + errCode + " " + errMsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                Logger.info(what + ": " + result);
            }
        };
    }
}
