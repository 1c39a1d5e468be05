/*
 * Robolectric tests of opening a door lock from the live view. open saves the device through
 * LiveViewTest.saveDevice, writes its biometric and keypad switches to the database, and starts
 * PreviewActivity directly by GID. The tests then press the unlock controls, read the request from
 * GlnkChannel.SENT and inject the device's answer through the activity's callbacks.
 */
package com.taltalia.bell.live;

import static com.taltalia.bell.live.LiveViewTest.idle;
import static com.taltalia.bell.TestState.lastSent;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.DeviceBean;

import glnk.client.GlnkChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** J10: door unlock from the live view by typed password, stored password and biometric. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * biometric and keypad become the device's two switch flags. They are stored through
     * getSwitchStatus, so the activity reads them when it loads the device. saveDevice also clears
     * SENT, so each open starts with no recorded calls.
     */
    private PreviewActivity open(String gid, boolean biometric, boolean keypad) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBean bean = LiveViewTest.saveDevice(gid, 1);
        bean.setSwitchOn(biometric);
        bean.setSecondSwitchOn(keypad);
        BellDatabase db = new BellDatabase(app);
        db.updateSwitchStatus(gid, bean.getSwitchStatus());
        db.close();
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("gid", gid).putExtra("device_name", "Front door");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    @Test
    public void typedPasswordUnlocksLockOneAndShowsTheAnswer() throws Exception {
        PreviewActivity activity = open("GIDLOCK1", false, true);
        for (int key : new int[]{R.id.iv_key1, R.id.iv_key2, R.id.iv_key3, R.id.iv_key4}) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.bt_go_1).performClick();
        idle(100);
        GlnkChannel.Sent sent = lastSent("sendData");
        // The keypad request is sendData with command 0x1a9. Its packet holds the typed digits
        // from byte 4 and the lock number in byte 40: 0 for lock 1 and 1 for lock 2.
        assertEquals(0x1a9, sent.args[0]);
        byte[] packet = (byte[]) sent.args[1];
        assertEquals("1234", new String(packet, 4, 4, StandardCharsets.UTF_8));
        assertEquals(0, packet[40]); // lock 1
        // 426 is one past 0x1a9 (425). An answer whose first byte is 1 must make tv_show_pwd show
        // LV_Lock_Success.
        activity.onIOCtrl(426, new byte[]{1, 0, 0, 0});
        idle(100);
        assertEquals(activity.getString(R.string.LV_Lock_Success),
                ((TextView) activity.findViewById(R.id.tv_show_pwd)).getText().toString());

        // full screen: the typed digits go out; pressed again without typing, the cleared buffer, not the shown status
        activity.findViewById(R.id.key5_full).performClick();
        activity.findViewById(R.id.bt_go_1_full).performClick();
        idle(100);
        assertEquals('5', ((byte[]) lastSent("sendData").args[1])[4]);
        activity.findViewById(R.id.bt_go_1_full).performClick();
        idle(100);
        assertEquals(0, ((byte[]) lastSent("sendData").args[1])[4]);
    }

    @Test
    public void storedPasswordAndBiometricUnlockLockTwo() throws Exception {
        // stored password: the device said it takes the plain password request (devType 1)
        PreviewActivity activity = open("GIDLOCK2", false, false);
        // This answer must arrive before the tap, so the stored-password request goes out as
        // optLockReq.
        activity.onJsonDataRsp("{\"type\":3,\"devType\":1}".getBytes());
        idle(100);
        activity.findViewById(R.id.iv_lock2).performClick();
        idle(100);
        GlnkChannel.Sent sent = lastSent("optLockReq");
        // Only the first four arguments are compared: 0, the stored password, then 1 and 1. A type
        // 4 answer reports the result: 1 gives the success toast, and 0, in the biometric case
        // below, gives the error toast.
        assertEquals(Arrays.asList(0, "pw123456", 1, 1), Arrays.asList(sent.args).subList(0, 4));
        activity.onJsonDataRsp("{\"type\":4,\"result\":1}".getBytes());
        idle(100);
        assertEquals(activity.getString(R.string.LV_Lock_Success), ShadowToast.getTextOfLatestToast());

        // biometric: nothing is sent until the sensor accepts
        activity = open("GIDLOCK3", true, true);
        activity.findViewById(R.id.iv_lock2).performClick();
        idle(100);
        // open cleared SENT, so null proves the tap alone sent nothing.
        assertEquals(null, lastSent("sendData"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        // Once the sensor accepts, the request goes out as sendData with 1 in byte 40, which is
        // lock 2.
        assertEquals(1, ((byte[]) lastSent("sendData").args[1])[40]);
        activity.onJsonDataRsp("{\"type\":4,\"result\":0}".getBytes());
        idle(100);
        assertEquals(activity.getString(R.string.LV_LockPwd_Error), ShadowToast.getTextOfLatestToast());
    }
}
