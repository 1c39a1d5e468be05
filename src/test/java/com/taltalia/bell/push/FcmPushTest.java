/*
 * Robolectric tests of push arriving through Firebase Cloud Messaging and of the app's
 * registration with an alarm server. setUp turns the LTFBA FCM channel flag on and starts
 * FirebaseInitProvider. deliver hands a RemoteMessage built from a receive intent to
 * FcmIntentService, and keepFcmToken plants a token in Firebase's preferences. Server tests run a
 * local AlarmSetServer and stop it in finally. After each test the token is removed, so the next
 * test starts without one.
 */
package com.taltalia.bell.push;

import static com.taltalia.bell.TestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.extel.extelconnect.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.taltalia.bell.TestState;
import com.taltalia.bell.AppStartTest;
import com.taltalia.bell.activity.CacheActivity;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltfbapush.main.LTFBACallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Modifier;

import pushserver.AlarmSetServer;

/** J28: FCM push through real firebase-messaging; a new token reaches the alarm server. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushTest {
    /**
     * Set in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Google Play services are present (initFcmPush found none under Robolectric)
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = true;
        // what the system does when the app's process starts (Robolectric starts no providers)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.extel.extelconnect.firebaseinitprovider");
    }

    @After
    public void dropFcmToken() throws Exception {
        keepFcmToken(null); // other tests start with no token
    }

    private Intent fcmMessage(String from, String content) {
        // The message id is "0:" plus the content's hashCode, so each different content here gets
        // a different id. Sender and content travel in the from and message_content extras.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", from).putExtra("google.message_id", "0:" + content.hashCode())
                .putExtra("message_content", content);
    }

    /** The message as firebase-messaging builds it from Google's intent and hands it to the app's service. */
    private void deliver(Intent message) {
        // A new service is created for each message. onMessageReceived is called directly with the
        // intent's extras wrapped in a RemoteMessage.
        FcmIntentService service = Robolectric.buildService(FcmIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message.getExtras()));
    }

    /** Google's token as Firebase keeps it (its token store's preferences) once it has fetched one; null drops it. */
    private void keepFcmToken(String token) throws Exception {
        // getInstance is called first so the static instance and its store exist before the fields
        // are read.
        FirebaseInstanceId.getInstance();
        for (Field f : FirebaseInstanceId.class.getDeclaredFields()) {
            f.setAccessible(true);
            // Only static fields are read. Instance fields give null and are skipped, as are
            // static fields that are still unset.
            Object store = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
            if (store == null) continue;
            for (Field p : store.getClass().getDeclaredFields()) {
                // The field type must be SharedPreferences itself, not an implementation class.
                // The first such field found is used, and the method returns after one write.
                if (p.getType() != SharedPreferences.class) continue;
                p.setAccessible(true);
                // Entries are keyed by "|T|", the default sender ID and "|*". The value is a JSON
                // record with the token, an appVersion and the current time, written with commit
                // so it is stored before the method returns.
                String key = "|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*";
                SharedPreferences.Editor tokens = ((SharedPreferences) p.get(store)).edit();
                (token == null ? tokens.remove(key) : tokens.putString(key, "{\"token\":\"" + token
                        + "\",\"appVersion\":\"17\",\"timestamp\":" + System.currentTimeMillis() + "}")).commit();
                return;
            }
        }
        // Reached only if no static field holds an object with a SharedPreferences field.
        fail("no FCM token store");
    }

    @Test
    public void messageFromTheFcmSenderRings() throws Exception {
        // The saved device's GID is the one in the message below. MainTabActivity is set up and
        // its started activities are cleared, so the next started one can only come from the push.
        TestState.saveDevice("Back door", "GID7201", null, "1234", d -> { });
        Robolectric.buildActivity(MainTabActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        deliver(fcmMessage(app.getString(R.string.gcm_defaultSenderId), "LT4a7a46c756098|GID7201|1|14|2026-12-16 11:00:00"));
        Intent[] next = new Intent[1];
        // The started intent is captured inside the await lambda through a one-element array,
        // because a lambda cannot assign a captured local.
        await("CallinActivity started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallinActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void newTokenResumesPushAtTheAlarmServer() throws Exception {
        AlarmSetServer server = new AlarmSetServer();
        try {
            LTFBAPushService.getSingleton().setAlarmUrl("http://alarm.example:" + server.getPort() + "/pda_more_api.php");
            // The token is planted before onNewToken is called with the same value, so Firebase's
            // store and the callback agree.
            keepFcmToken("fcm-token-1");
            Robolectric.buildService(FcmIntentService.class).create().get().onNewToken("fcm-token-1");

            // The registration is keyed by the device token from DeviceIdHelper. await waits both
            // for it to appear and for the pending-resume flag to be cleared.
            String imei = DeviceIdHelper.getDeviceToken(app);
            await("resumed at the alarm server", () -> server.registration(imei) != null && !ConfigPreferences.getInstance(app).isPushResumePending());
            JsonObject phone = server.registration(imei);
            assertEquals(true, phone.get("active").getAsBoolean());
            assertEquals("extelconnect", phone.get("log_sys_id").getAsString());
            JsonObject fcm = phone.getAsJsonObject("app_token_list").getAsJsonObject("fcm");
            assertEquals("fcm-token-1", fcm.get("app_token").getAsString());
            assertEquals("4", fcm.get("push_platform").getAsString());

            // the server's notification opens the popupActivity by name: CacheActivity, on to the start
            Intent popup = new Intent(phone.get("popupActivity").getAsString()).setPackage(app.getPackageName());
            // The popupActivity name is resolved as an action through the package manager, so the
            // manifest must map it to CacheActivity. The chain then runs from CacheActivity to
            // LoadingActivity to MainTabActivity.
            assertEquals(CacheActivity.class.getName(), app.getPackageManager().resolveActivity(popup, 0).activityInfo.name);
            Activity cache = Robolectric.buildActivity(CacheActivity.class, popup).setup().get();
            Intent start = shadowOf(cache).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(LoadingActivity.class, start).setup().get();
            assertEquals(MainTabActivity.class.getName(), AppStartTest.awaitNextActivity(splash).getComponent().getClassName());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void onlyFullMessagesFromTheConfiguredSenderRing() throws Exception {
        // This device is saved with no user and no password.
        TestState.saveDevice("Side door", "GID7202", null, null, d -> { });
        BellDatabase db = new BellDatabase(app);
        String sender = app.getString(R.string.gcm_defaultSenderId);
        // Three messages must not log a call: one from a different sender, one whose content lacks
        // its last field, and a well-formed one sent while the FCM channel flag is off. The flag
        // is set back before the count is checked.
        deliver(fcmMessage("999999999999", "LT4a7a46c756098|GID7202|1|14|2026-12-16 12:00:00"));
        deliver(fcmMessage(sender, "LT4a7a46c756098|GID7202|1|14"));
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;
        deliver(fcmMessage(sender, "LT4a7a46c756098|GID7202|1|14|2026-12-16 12:00:01"));
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = true;
        // There must be no call logs after those three, and exactly one, with the message's GID,
        // after the well-formed message from the configured sender.
        assertEquals(0, db.loadCallLogs().size());
        deliver(fcmMessage(sender, "LT4a7a46c756098|GID7202|1|14|2026-12-16 12:00:02"));
        assertEquals(1, db.loadCallLogs().size());
        assertEquals("GID7202", db.loadCallLogs().get(0).getGid());
        db.close();
    }

    @Test
    public void registerModifyAndCancelAtTheAlarmServer() throws Exception {
        AlarmSetServer server = new AlarmSetServer();
        try {
            LTFBAPushService sdk = LTFBAPushService.getSingleton();
            sdk.setAlarmUrl("http://alarm.example:" + server.getPort() + "/pda_more_api.php");
            // The phone's token is set explicitly, and the registration is looked up by it below.
            sdk.setLTImeiToken("phone-7301");
            keepFcmToken("fcm-token-2");
            // Callbacks may run on another thread while the test thread polls, so answers is a
            // CopyOnWriteArrayList. A failure adds "failed" and its code, which the final list
            // check would show.
            List<String> answers = new CopyOnWriteArrayList<>();
            LTFBACallback callback = new LTFBACallback() {
                @Override
                public void onLTFBACallbackFailed(String code, String msg) {
                    answers.add("failed " + code);
                }

                @Override
                public void onLTFBACallbackSuccess(String result) {
                    answers.add("ok");
                }
            };
            sdk.registerDevicesPushService(new ArrayList<>(), callback);
            // Each await waits for one more answer before the next call, so register, modify and
            // cancel reach the server in that order. All three use an empty device list.
            await("registered", () -> answers.size() == 1);
            assertEquals("fcm-token-2", server.registration("phone-7301").getAsJsonObject("app_token_list")
                    .getAsJsonObject("fcm").get("app_token").getAsString());
            sdk.modifyDevicesPushService(new ArrayList<>(), callback);
            await("modified", () -> answers.size() == 2);
            sdk.cancelDevicesPushService(callback);
            await("cancelled", () -> answers.size() == 3);
            assertEquals(Arrays.asList("ok", "ok", "ok"), answers);
            // After cancel the registration is still there but marked inactive.
            assertEquals(false, server.registration("phone-7301").get("active").getAsBoolean());
        } finally {
            server.stop();
        }
    }

    @Test
    public void heartbeatAlarmSendsGoogleHeartbeats() throws Exception {
        // the alarm's explicit broadcast reaches a receiver the manifest declares
        app.getPackageManager().getReceiverInfo(new ComponentName(app, HeartbeatReceiver.class), 0);
        // set by initLTFBAPush as the app starts
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (operation.getComponent() != null && HeartbeatReceiver.class.getName().equals(operation.getComponent().getClassName())) {
                assertEquals(5 * 60 * 1000L, alarm.interval);
                app.sendBroadcast(operation);
            }
        }
        // Idling the main looper delivers the broadcasts, and the receiver's own broadcasts are
        // then collected by action. If no heartbeat alarm was found, neither action is present and
        // the test fails.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
        assertTrue(sent.contains("com.google.android.intent.action.GTALK_HEARTBEAT"));
        assertTrue(sent.contains("com.google.android.intent.action.MCS_HEARTBEAT"));
    }
}
