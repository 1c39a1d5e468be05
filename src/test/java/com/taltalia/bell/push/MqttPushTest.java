package com.taltalia.bell.push;

import static com.taltalia.bell.TestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sydefen.LTPushSevices;
import com.sydefen.service.PushServices;
import com.sydefen.utils.PreferencesUtils;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.utils.DeviceIdHelper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** J26: the MQTT push service started by the app, a broker on this machine, a message -> J11. */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {
    /**
     * These are thread-safe lists because broker threads append to them while the test thread
     * reads them in await.
     */
    private final List<String> subscribed = new CopyOnWriteArrayList<>();
    private final List<String> published = new CopyOnWriteArrayList<>();
    private Server broker;
    private ServiceController<PushServices> service;
    private Application app;

    @Before
    public void startBroker() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1883");
        p.setProperty("persistence_enabled", "false");
        // Anonymous logins are allowed so the app's client connects without credentials. Only the
        // TCP port is opened.
        p.setProperty("allow_anonymous", "true");
        p.setProperty("websocket_port", "disabled");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "test";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                // The entry format matches the strings the tests build for contains, for example
                // "token token" when the client ID and the topic are the same.
                subscribed.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                published.add(msg.getClientID() + " " + msg.getTopicName());
                super.onPublish(msg);
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
    }

    @After
    public void stop() {
        // The field is null when a test has already destroyed the service itself.
        if (service != null) service.destroy();
        LTPushSevices.getSingleton().setbEncryptMode(false);
        broker.stopServer();
    }

    /** The service as BellApplication's initPushSdk started it (LTPushSevices.ActionStart). */
    private void startPushService() {
        service = Robolectric.buildService(PushServices.class, TestState.startedService(PushServices.class)).create().startCommand(0, 1);
    }

    static void publish(String topic, String text) throws Exception {
        // The publisher uses a fixed client ID and an in-memory session. It sends at QoS 1 without
        // the retain flag, so only clients subscribed at that moment receive the message.
        MqttClient sender = new MqttClient("tcp://127.0.0.1:1883", "alarm-sender", new MemoryPersistence());
        sender.connect();
        sender.publish(topic, text.getBytes(), 1, false);
        sender.disconnect();
        sender.close();
    }

    @Test
    public void brokerMessageOnTokenTopicRingsCallinActivity() throws Exception {
        TestState.saveDevice("Front door", "GID7001", "admin", "1234", d -> { });
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // This drops whatever MainTabActivity started during setup, so the next started activity
        // is the one the pushed message caused.
        shadowOf(app).clearNextStartedActivities();

        startPushService();
        // In plain mode the token serves as both the client ID and the topic filter, hence the
        // doubled string in the await.
        String token = "ExtelCo/" + DeviceIdHelper.getDeviceToken(app);
        await("subscribed to the token", () -> subscribed.contains(token + " " + token));

        // Only the GID field is checked afterwards. It must match the device saved above for the
        // message to open CallinActivity with that device's gid.
        publish(token, "LT4a7a46c756098|GID7001|1|14|2026-12-16 10:20:30");
        Intent[] next = new Intent[1];
        // The intent is captured inside the lambda because getNextStartedActivity removes it from
        // the queue.
        await("CallinActivity started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CallinActivity.class.getName(), next[0].getComponent().getClassName());
        AlarmMessageInfo info = next[0].getParcelableExtra("intent_alarm_message_info");
        assertNotNull(info);
        assertEquals("GID7001", info.getGid());
    }

    @Test
    public void encryptModeDigestIdKeepAliveAndAddedServers() throws Exception {
        LTPushSevices.getSingleton().setbEncryptMode(true);
        startPushService();
        StringBuilder digest = new StringBuilder();
        // Encrypt mode logs in with a derived ID: the MD5 of the UTF-8 token as lowercase hex, two
        // digits per byte. The & 0xff keeps a negative byte from sign-extending, so byte -1 gives
        // "ff". This makes 32 characters; the client ID is the first 22 and the subscribed topic
        // is all 32.
        for (byte b : MessageDigest.getInstance("MD5").digest(("ExtelCo/" + DeviceIdHelper.getDeviceToken(app)).getBytes("UTF-8"))) {
            digest.append(String.format("%02x", b & 0xff));
        }
        String clientId = digest.substring(0, 22);
        await("logged in with the digest's 22 characters", () -> subscribed.contains(clientId + " " + digest));

        // the keep-alive alarm, every 120 s, publishes on "<app name>/keepalive"
        Intent keepAlive = null;
        // Searches every scheduled alarm for the one whose saved intent targets PushServices and
        // checks that it repeats every 120000 ms. If none matches, keepAlive stays null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (operation.getComponent() != null && PushServices.class.getName().equals(operation.getComponent().getClassName())) {
                assertEquals(120_000L, alarm.interval);
                keepAlive = operation;
            }
        }
        // Delivering the alarm's own intent as start id 2 acts as if the alarm had fired.
        service.withIntent(keepAlive).startCommand(0, 2);
        await("keep-alive published", () -> published.contains(clientId + " ExtelCo/keepalive"));

        // a second server added by broadcast gets its own client; deleted, it is dropped
        Server second = new Server();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "1884");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        // This second broker has no intercept handler, so only its count of connected clients is
        // checked.
        second.startServer(new MemoryConfig(p));
        try {
            // The test expects a new client to connect to the only broker on port 1884 after this
            // call, and to disconnect after the matching delete.
            LTPushSevices.getSingleton().AddNewConnection("delta.pushhub.example", 1884);
            await("client on the added server", () -> second.listConnectedClients().size() == 1);
            LTPushSevices.getSingleton().DeleteConnection("delta.pushhub.example", 1884);
            await("client of the deleted server gone", () -> second.listConnectedClients().isEmpty());
            // The main broker still holds exactly one client, so deleting the added server left
            // the original connection alone.
            assertEquals(1, broker.listConnectedClients().size());
        } finally {
            second.stopServer();
        }
    }

    @Test
    public void serviceStoppedWhileConnectingLeavesNoConnection() throws Exception {
        startPushService();
        // The service is destroyed right after it starts, while its connection attempt may still
        // be running.
        service.destroy();
        service = null;
        // The wait is fixed, so a connect that finished after the destroy would show up as a
        // client on the broker.
        Thread.sleep(1500); // time for a connect that ignored the stop
        assertEquals(0, broker.listConnectedClients().size());
    }

    @Test
    public void phoneWithoutDeviceIdTakesItsAndroidIdForTheToken() {
        // Android 10 and later refuse the device ID, and the Wi-Fi address is the same on every phone
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Without phone-state permission, the token is expected to be the app name, a slash and
        // this ANDROID_ID value, unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c41d07ae836");
        assertEquals("ExtelCo/5f2b9c41d07ae836", LTPushSevices.getSingleton().getSelfToken(app, "ExtelCo"));
    }

    @Test
    public void addedServersAreSavedAndAnOldPushVersionDropsThem() throws Exception {
        LTPushSevices sdk = LTPushSevices.getSingleton();
        sdk.AddNewConnection("echo.pushhub.example", 1885);
        sdk.AddNewConnection("foxtrot.pushhub.example", 1886);
        // The added servers are expected in the "push_share_file" preferences, read here as the
        // raw XML file.
        File file = new File(app.getApplicationInfo().dataDir, "shared_prefs/push_share_file.xml");
        // Splitting on "<string>" gives one more piece than there are occurrences, so two saved
        // servers give 3 - 1 = 2.
        assertEquals(2, new String(Files.readAllBytes(file.toPath())).split("<string>").length - 1);
        // a stored version other than 2.0: the saved servers are dropped
        app.getSharedPreferences("push_share_file", Context.MODE_PRIVATE).edit().putString("push_version", "1.0").commit();
        sdk.ActionStart(app);
        // No "<string>" entry remains at all, so every saved server was removed, not only the two
        // added here.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("<string>"));
        // encrypted preferences: a key not stored yet gives the default as it is
        assertEquals("none", PreferencesUtils.getString(app, "not_stored", "none"));
    }
}
