/*
 * Tests DeviceClient against a recording GlnkChannel: the static SENT list records each call the
 * client makes, authResult sets how a login is answered, and sent(name) from DeviceSettingsTest
 * takes the next recorded call of that name with its args and listener. setUp moves timers onto a
 * TestScheduler and io work onto the trampoline, so advance steps time exactly and client work
 * runs inline. tearDown resets both, so other test classes keep the real schedulers and the
 * default login answer. The cases cover packet layouts, the 976-byte frame split and its
 * reassembly, time-outs with retries, login error codes and the customer-code check.
 */
package com.taltalia.bell.device2;

import static com.taltalia.bell.activity.DeviceSettingsTest.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.DoorPasswordActivity;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceModel;
import com.taltalia.core.util.DigestUtils;

import glnk.client.GlnkChannel;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Packets, the 976-byte frame split and reassembly, DeviceClient's time-outs, retries and error codes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Drives every computation-scheduler timer; time moves only when advance calls advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();

    /** What a request's callback was told. */
    static class Result implements ResultCallback {
        /**
         * Both lists keep every callback in order, so a test can check the exact codes and that no
         * stray success or failure arrived.
         */
        final List<Object> data = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();

        @Override
        public void onSuccess(int cmdType, Object result) {
            data.add(result);
        }

        @Override
        public void onFail(int errorCode) {
            failures.add(errorCode);
        }
    }

    @Before
    public void setUp() {
        // Clears calls left from earlier tests so sent() and the empty-SENT check only see this
        // test's calls.
        GlnkChannel.SENT.clear();
        GlnkChannel.authResult = 1;
        // timers run on a test clock; what the client does on io threads runs at once
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Without this reset the test clock would stay installed for later test classes.
        RxJavaPlugins.reset();
        GlnkChannel.authResult = 1;
    }

    /**
     * Stores a device whose type is the gid type the login tests vary and whose descrip holds the
     * customer code the client checks, G0059 being the accepted one.
     */
    private static DeviceBean saved(String gid, int type, String code) {
        return TestState.addDevice(gid, gid, d -> {
            d.setType(type);
            d.setDescrip(code);
        });
    }

    private void advance(long millis) {
        // Idling before advancing lets posted work schedule its timers on the clock; idling after
        // lets callbacks posted by fired timers reach the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinedPacketsKeepTheirOffsets() {
        PacketTypes.CredentialPacket credentials = new PacketTypes.CredentialPacket();
        System.arraycopy("old".getBytes(), 0, credentials.deviceName, 0, 3);
        System.arraycopy("new1".getBytes(), 0, credentials.password, 0, 4);
        // The name and password survive a toBytes round trip, and toFixedLayout yields 40 bytes
        // with the password starting at offset 16.
        PacketTypes.CredentialPacket parsed = new PacketTypes.CredentialPacket(credentials.toBytes());
        assertEquals("old", parsed.getDeviceName());
        assertEquals("new1", parsed.getPassword());
        byte[] fixed = parsed.toFixedLayout();
        assertEquals(40, fixed.length);
        assertEquals("new1", new String(fixed, 16, 4));

        // Both flags are expected set by bit 0x40 of the fourth byte and 0x01 of the fifth. 0xBF
        // and 0xFE are the bitwise complements of those values: every other bit set must read as
        // neither flag. A 4-byte reply too short for the fifth byte gives false rather than an
        // exception.
        PacketParsers.CapabilityResponse caps = new PacketParsers.CapabilityResponse(new byte[]{1, 11, 2, 0x40, 0x01, 0, 0, 0, 0, 0, 0});
        assertTrue(caps.supportsCctv() && caps.supportsValidation());
        caps = new PacketParsers.CapabilityResponse(new byte[]{1, 11, 2, (byte) 0xBF, (byte) 0xFE, 0, 0, 0, 0, 0, 0});
        assertFalse(caps.supportsCctv() || caps.supportsValidation());
        assertFalse(new PacketParsers.CapabilityResponse(new byte[]{1, 11, 2, 0x40}).supportsCctv());
    }

    @Test
    public void largeRequestSplitInto976ByteFramesAndAnswerReassembled() throws Exception {
        byte[] payload = new byte[2000];
        // Values i % 251 do not repeat with a period of 976, so a frame joined at the wrong offset
        // would show in the comparison.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i % 251);
        DeviceModel device = saved("GIDL", 3, "G0059").toDeviceModel();
        Result result = new Result();
        DeviceClient client = new DeviceClient();
        // The client is set up in order: prepare with the callback, queue the request, give the
        // JSON reply, then connect.
        client.prepare(device, 0, false, result);
        client.enqueue(new PacketTypes.RequestPacket(payload, true, 7).toBytes(), false, result);
        client.onJsonDataRsp("{\"type\":3,\"devType\":1}".getBytes()); // a new device: split frames
        client.connectDevice();
        List<byte[]> frames = new ArrayList<>();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] frame = (byte[]) sent("sendManuData").args[0];
            PacketParsers.ConfigResponse parsed = new PacketParsers.ConfigResponse(frame);
            // 2000 bytes split into 976 + 976 + 48. Each frame adds 24 header bytes, giving 1000,
            // 1000 and 72 bytes, and carries the total count of 3 and its own index.
            assertEquals(3, parsed.getTotalCount());
            assertEquals(i, parsed.getIndex());
            assertEquals(i < 2 ? 976 : 48, parsed.getPayloadLength());
            assertEquals(i < 2 ? 1000 : 72, frame.length);
            joined.write(parsed.getPayload());
            frames.add(frame);
        }
        assertArrayEquals(payload, joined.toByteArray());

        // the device answers in the same frames: handed back in order they are joined into one reply
        for (byte[] frame : frames) client.onIOCtrlByManu(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The three frames give exactly one success, carrying the rebuilt 2000-byte payload.
        assertEquals(1, result.data.size());
        assertArrayEquals(payload, (byte[]) result.data.get(0));

        // frames out of order end the request with 2
        Result broken = new Result();
        client = new DeviceClient();
        client.prepare(device, 0, false, broken);
        client.enqueue(new PacketTypes.RequestPacket(payload, true, 8).toBytes(), false, broken);
        client.connectDevice();
        sent("sendManuData");
        // Frame 0 is followed by frame 2, skipping index 1.
        client.onIOCtrlByManu(frames.get(0));
        client.onIOCtrlByManu(frames.get(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), broken.failures);
        // No partial reply reaches onSuccess when reassembly fails.
        assertTrue(broken.data.isEmpty());
    }

    @Test
    public void unansweredRequestTimesOutAfterItsRetries() throws Exception {
        Result result = new Result();
        DeviceClient.connect(saved("GIDT", 3, "G0059").toDeviceModel(), 0x3ef, new byte[]{1}, result);
        GlnkChannel.Sent start = sent("start");
        // The login uses the user name admin and the stored password pw.
        assertEquals("admin", start.args[0]);
        assertEquals("pw", start.args[1]);
        GlnkChannel.Sent request = sent("sendData");
        // the link drops with reason -10: one more attempt is allowed
        request.listener.onDisconnected(-10);
        // No failure arrives for 9,999 ms after the drop. At 10,000 ms the client logs in and
        // sends again. With no answer to that attempt, the request fails with code 1 another
        // 10,000 ms later.
        advance(9_999);
        assertTrue(result.failures.isEmpty());
        advance(1);
        sent("start");
        sent("sendData");
        assertTrue(result.failures.isEmpty());
        advance(10_000);
        assertEquals(Arrays.asList(1), result.failures);
    }

    @Test
    public void refusedLoginEndsInItsErrorCode() throws Exception {
        GlnkChannel.authResult = 2;
        Result full = new Result();
        DeviceClient.connect(saved("GIDP", 3, "G0059").toDeviceModel(), 0x3ef, new byte[]{1}, full);
        // With authResult 2 the failure -10005 comes exactly at 500 ms after the permission
        // answer, and not at 499.
        sent("start").listener.onPermision(4096);
        advance(499);
        assertTrue(full.failures.isEmpty());
        advance(1);
        assertEquals(Arrays.asList(-10005), full.failures);

        // an old-type device (gid type 1) is tried once more before -10004
        Result old = new Result();
        DeviceClient.connect(saved("GIDO", 1, "G0059").toDeviceModel(), 0x3ef, new byte[]{1}, old);
        sent("start");
        // A gid type 1 device logs in a second time 500 ms after the first, and -10004 follows 500
        // ms after that, at 1,000 ms.
        advance(500);
        sent("start");
        assertTrue(old.failures.isEmpty());
        advance(500);
        assertEquals(Arrays.asList(-10004), old.failures);

        // any other answer is -2; a gid type 0 device is switched to type 1 (plain password) first
        GlnkChannel.authResult = 3;
        Result other = new Result();
        DeviceBean device = saved("GIDN", 0, "G0059");
        DeviceClient.connect(device.toDeviceModel(), 0x3ef, new byte[]{1}, other);
        // The first login sends the digest of pw and the second the plain pw; afterwards the
        // stored device's type reads 1.
        assertEquals(DigestUtils.digestToken("pw"), sent("start").args[1]);
        assertEquals("pw", sent("start").args[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-2), other.failures);
        assertEquals(1, DeviceManager.getInstance().findDevice(app, "GIDN", 2).getType());

        // on the door password screen a refused login ends in the screen's own message
        GlnkChannel.authResult = 2;
        DoorPasswordActivity door = Robolectric.buildActivity(DoorPasswordActivity.class,
                new android.content.Intent(app, DoorPasswordActivity.class).putExtra("dev_info", saved("GIDD", 3, "G0059"))).setup().get();
        ((TextView) door.findViewById(R.id.et_input_old_pass)).setText("bad");
        ((TextView) door.findViewById(R.id.et_input_pass)).setText("pw2");
        ((TextView) door.findViewById(R.id.et_confirm_pass)).setText("pw2");
        door.findViewById(R.id.iv_save).performClick();
        sent("start");
        // The wrong old password meets authResult 2. After 500 ms the screen shows DM_EditPwd_Fail
        // and the stored password stays pw.
        advance(500);
        assertEquals(app.getString(R.string.DM_EditPwd_Fail), ShadowToast.getTextOfLatestToast());
        assertEquals("pw", DeviceManager.getInstance().findDevice(app, "GIDD", 2).getPassword());
    }

    @Test
    public void customerCodeOtherThanG0059IsRefused() throws Exception {
        Result stored = new Result();
        DeviceClient.connect(saved("GIDC", 3, "G0001").toDeviceModel(), 0x3ef, new byte[]{1}, stored);
        shadowOf(Looper.getMainLooper()).idle();
        // A stored code other than G0059 fails with -10003 before any channel call is made.
        assertEquals(Arrays.asList(-10003), stored.failures);
        assertTrue(GlnkChannel.SENT.isEmpty());

        // a code queried from the device is saved; the request after it is refused
        Result queried = new Result();
        DeviceClient.connect(saved("GIDQ", 3, null).toDeviceModel(), 0x3ef, new byte[]{1}, queried);
        // With no stored code the client asks the device through sendManuData; the reply ends in
        // the characters G0001, which is written to descrip before the request is refused.
        sent("sendManuData").listener.onIOCtrlByManu(new byte[]{1, 9, 6, 0, 'G', '0', '0', '0', '1'});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-10003), queried.failures);
        assertEquals("G0001", DeviceManager.getInstance().findDevice(app, "GIDQ", 2).getDescrip());
    }
}
