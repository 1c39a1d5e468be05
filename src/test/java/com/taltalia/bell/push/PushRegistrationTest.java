/*
 * Checks that the device push switches open and close registrations on a local HTTPS registration
 * server on port 443, which the test queries by token and GID. The UI tests click through
 * ConfigActivity and EditActivity and await the server's record. The other tests call
 * LTPushSevices directly and collect its INetResponse result codes. Reflection reads PushManager's
 * held subscriptions and forces the SDK's private validity flag, which is restored afterwards. A
 * new server is made for each test and stopped in stopServer. The token is computed once, the same
 * way the app prefixes it.
 */
package com.taltalia.bell.push;

import static com.taltalia.bell.TestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.extel.extelconnect.R;
import com.google.gson.JsonObject;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.EditActivity;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sydefen.LTPushSevices;
import com.sydefen.net.INetResponse;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.CompositeDisposable;

import pushserver.PushRegistrationServer;

/** J27: the push switches of the device settings (J17) and of the edit screen (J18) change the server's registration. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private PushRegistrationServer server;
    private Application app;
    private String token;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server's TLS setup takes the trust store path from the javax.net.ssl.trustStore
        // system property.
        server = new PushRegistrationServer(443, System.getProperty("javax.net.ssl.trustStore"), "changeit");
        token = "ExtelCo/" + DeviceIdHelper.getDeviceToken(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The callback sets the push setting and channel bits on the new device before it is saved.
     * The tests pass 3 for the ring-switch device and 0 for the edit device.
     */
    private static void addDevice(Application app, String gid, int pushSetting) {
        TestState.saveDevice("Door " + gid, gid, "admin", "1234", d -> {
            d.setPushSetting(pushSetting);
            d.setChannelBits(1);
        });
    }

    @Test
    public void ringSwitchAndEditTurnPushOnAndOffAtTheServer() throws Exception {
        addDevice(app, "GID7101", 3);
        Activity config = Robolectric.buildActivity(ConfigActivity.class,
                new Intent(app, ConfigActivity.class).putExtra("dev_info_gid", "GID7101")).setup().get();
        config.findViewById(R.id.iv_ring_alert).performClick();
        // The request is sent asynchronously, so the test waits for a record to appear before
        // reading its fields.
        await("ring push on at the server", () -> server.registration(token, "GID7101") != null);
        JsonObject reg = server.registration(token, "GID7101");
        assertEquals("1", reg.get("flag").getAsString());
        assertEquals("14,26", reg.get("alarmtype").getAsString());
        await("success shown", () -> app.getString(R.string.DM_OpenPush_Success).equals(ShadowToast.getTextOfLatestToast()));

        config.findViewById(R.id.linearLayout1).performClick();
        // The row click only queues the EditActivity intent, so the test builds that activity from
        // the intent itself.
        Intent edit = shadowOf(config).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        editor.findViewById(R.id.iv_edit).performClick();
        // The save button appearing is the sign that the push-off request was answered. The server
        // then holds flag "0" and the name field is enabled.
        await("edit mode after push off", () -> editor.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("0", server.registration(token, "GID7101").get("flag").getAsString());
        assertTrue(editor.findViewById(R.id.et_dev_name).isEnabled());
    }

    /** The subscriptions device.PushManager holds for push settings under way. */
    private static int pushSubscriptions() throws Exception {
        // This reads PushManager's private "disposables" field. Renaming that field makes this
        // throw NoSuchFieldException. size() counts the disposables the composite still holds.
        Field held = com.taltalia.bell.device.PushManager.class.getDeclaredField("disposables");
        held.setAccessible(true);
        return ((CompositeDisposable) held.get(com.taltalia.bell.device.PushManager.getInstance())).size();
    }

    @Test
    public void editLeftAfterRotationTurnsPushBackOn() throws Exception {
        addDevice(app, "GID7103", 0);
        // The baseline is taken first, so subscriptions left by other work do not count against
        // this test.
        int held = pushSubscriptions();
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra("dev_info", DeviceManager.getInstance().findDevice(app, "GID7103", 2))).setup();
        edit.get().findViewById(R.id.iv_edit).performClick();
        await("edit mode after push off", () -> edit.get().findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("0", server.registration(token, "GID7103").get("flag").getAsString());
        // recreate acts like a rotation: a new EditActivity instance must still know push was
        // turned off, so that leaving it turns push back on and the flag returns to "1".
        edit.recreate();
        edit.get().findViewById(R.id.iv_back_edit).performClick();
        await("left after push on", () -> edit.get().isFinishing());
        assertEquals("1", server.registration(token, "GID7103").get("flag").getAsString());
        // the ended settings no longer hold their subscriptions
        assertTrue(pushSubscriptions() <= held);
    }

    @Test
    public void replyCodesOfTheRegistration() throws Exception {
        com.sydefen.net.DeviceBean door = new com.sydefen.net.DeviceBean();
        door.devno = "GID7102";
        door.alarmtype = "2";
        List<Integer> results = new CopyOnWriteArrayList<>();
        INetResponse response = new INetResponse() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }

            @Override
            public void onJsonObject(String json) {
            }
        };
        LTPushSevices sdk = LTPushSevices.getSingleton();
        sdk.openDevicePushSever(door, response, LTPushSevices.COUNTRY_URL_TYPE_LTCN);
        await("answer 1", () -> results.size() == 1);
        // The first open is answered with 1, and the server records the alarmtype sent, "2".
        assertEquals(1, (int) results.get(0));
        assertEquals("2", server.registration(token, "GID7102").get("alarmtype").getAsString());

        // no server: -1, and the setting stays as it was
        server.stop();
        // With the server stopped the request cannot connect, so the close is answered with -1.
        sdk.closeDevicePushSever(door, response, LTPushSevices.COUNTRY_URL_TYPE_TDFR);
        await("answer -1", () -> results.size() == 2);
        assertEquals(-1, (int) results.get(1));
        // The new server starts empty, so the null check below proves the -10 case sent no request
        // at all.
        server = new PushRegistrationServer(443, System.getProperty("javax.net.ssl.trustStore"), "changeit");

        // a refused licence (LTPushSevices.userAuth) leaves the SDK invalid: -10 without a request
        Field valid = LTPushSevices.class.getDeclaredField("sdkValid");
        valid.setAccessible(true);
        // sdkValid is a private field on the shared singleton, so finally sets it back to true for
        // later tests.
        valid.setBoolean(sdk, false);
        try {
            sdk.openDevicePushSever(door, response);
            // results.get(2) is read without an await, so the -10 answer is expected
            // synchronously, before openDevicePushSever returns.
            assertEquals(-10, (int) results.get(2));
            assertEquals(null, server.registration(token, "GID7102"));
        } finally {
            valid.setBoolean(sdk, true);
        }
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void britishPhoneRegistersInEnglish() throws Exception {
        com.sydefen.net.DeviceBean door = new com.sydefen.net.DeviceBean();
        door.devno = "GID7103";
        door.alarmtype = "2";
        List<Integer> results = new CopyOnWriteArrayList<>();
        LTPushSevices.getSingleton().openDevicePushSever(door, new INetResponse() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }

            @Override
            public void onJsonObject(String json) {
            }
        }, LTPushSevices.COUNTRY_URL_TYPE_LTCN);
        await("answer", () -> results.size() == 1);
        // With the en-GB locale the recorded language field is "2".
        assertEquals("2", server.registration(token, "GID7103").get("language").getAsString());
    }
}
