/*
 * Drives the QR scanner from the two screens that open it, and from its manual-entry screen, and
 * checks where the decoded text ends up. scan() builds the scanner from the intent an opener
 * started, feeds it text and returns its result intent. Each test hands that intent back to the
 * opener with receiveResult, so the opener's own result handling runs. Screens are chained by
 * taking each started intent with next() and building the following activity from it, between
 * Host.start and Host.stop.
 */
package com.taltalia.bell.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taltalia.bell.wifi.Host.idle;
import static com.taltalia.bell.wifi.Host.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.AutoConnectWifiActivity;
import com.taltalia.bell.activity.DevConfigIntroduceActivity;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.activity.ManualInputDeviceInfo;
import com.zxing.activity.ScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5: the scanner opened from DeviceAddActivity and DevConfigIntroduceActivity, and manual UID entry. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Shared with ShareImportTest; its DeviceId and DeviceName values ("GID1234", "Door") are what
     * the assertions expect, and variants are made from it by string replacement.
     */
    static final String INVITE = "https://invite.example/webs/invite_nologin/page_G0059/index.jsp"
            + "?InviteCode=77&OwnerId=someone&OemId=G0059&DeviceName=Door&DeviceId=GID1234";

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Decodes text on the scanner the intent opens; returns the scanner's result intent. */
    static Intent scan(Intent open, String text) {
        // setup() takes the scanner through create, start and resume, so handleDecode acts on a
        // fully started screen.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, open).setup().get();
        scanner.handleDecode(text);
        // A decode must finish the scanner with RESULT_OK, or the returned intent is not what the
        // opener would receive.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void scanFromDeviceAddFillsGidAndName() throws Exception {
        AddListActivity list = Robolectric.buildActivity(AddListActivity.class).setup().get();
        list.findViewById(R.id.btn_online_device).performClick();
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        EditText gid = add.findViewById(R.id.et_GID);
        // The touch lands two pixels inside the field's right padding edge and at half its height;
        // e.g. a field 300 wide with 20 right padding and 40 high gets x = 278, y = 20.
        float x = gid.getWidth() - gid.getPaddingRight() - 2, y = gid.getHeight() / 2f;
        // Only ACTION_DOWN is dispatched; the following assertion shows that alone starts the
        // scanner.
        gid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        Intent open = next(add);
        assertEquals(ScannerActivity.class.getName(), open.getComponent().getClassName());

        // Replacing "=Door" gives a name with a space, checking that the name reaches et_dev_name
        // whole.
        shadowOf(add).receiveResult(open, Activity.RESULT_OK, scan(open, INVITE.replace("=Door", "=Front Door")));
        assertEquals("GID1234", gid.getText().toString());
        assertEquals("Front Door", ((EditText) add.findViewById(R.id.et_dev_name)).getText().toString());
    }

    @Test
    public void scanFromIntroduceStartsWifiSetupOrAddsSharedDevice() throws Exception {
        DevConfigIntroduceActivity intro = Robolectric.buildActivity(DevConfigIntroduceActivity.class,
                new Intent().putExtra("device_type", "t9440")).setup().get();
        intro.findViewById(R.id.btnContinue).performClick();
        idle(); // ButterKnife's debounce lets the next click through once the looper ran
        intro.findViewById(R.id.btnContinue_scan).performClick();
        Intent open = next(intro);
        // getIntExtra defaults to 0, so this fails if the intro does not pass function_type at
        // all.
        assertEquals(1, open.getIntExtra("function_type", 0));

        // a bare GID goes on to the Wi-Fi set-up
        shadowOf(intro).receiveResult(open, Activity.RESULT_OK, scan(open, "GID5678"));
        // The local variable named next does not hide the static next() method; Java resolves the
        // call by method name.
        Intent next = next(intro);
        assertEquals(AutoConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GID5678", next.getStringExtra("GID"));
        assertEquals("t9440", next.getStringExtra("device_type"));

        // an invite link goes to DeviceAddActivity, filled in
        shadowOf(intro).receiveResult(open, Activity.RESULT_OK, scan(open, INVITE));
        next = next(intro);
        assertEquals(DeviceAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GID1234", next.getStringExtra("GID"));
        assertEquals("Door", next.getStringExtra("NAME"));

        // manual entry from the scanner
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, open).setup().get();
        scanner.findViewById(R.id.iv_config_device_cancel).performClick();
        ManualInputDeviceInfo manual = Robolectric.buildActivity(ManualInputDeviceInfo.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        ((EditText) manual.findViewById(R.id.et_uid)).setText("GID9999");
        manual.findViewById(R.id.btn_confirm).performClick();
        next = next(manual);
        assertEquals(AutoConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GID9999", next.getStringExtra("GID"));
        // The default passed here is true, so the assertion also fails when manual entry leaves
        // the extra out.
        assertFalse(next.getBooleanExtra("intent_need_exclude_5g_wifi", true));
    }
}
