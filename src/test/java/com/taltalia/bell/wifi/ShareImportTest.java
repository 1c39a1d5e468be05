/*
 * Checks the clipboard import that runs when the main tab screen comes to the front. A clipboard
 * holding a device invite link opens the device-add screen filled from the link. The clip is then
 * replaced, so the same link is not read again. Links from this phone's own share, links for a
 * device already saved, and links with another OemId or no DeviceId are left alone. Each test sets
 * the clipboard, builds or resumes MainTabActivity, then inspects the started intent, the
 * clipboard and the latest toast.
 */
package com.taltalia.bell.wifi;

import static com.taltalia.bell.wifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J8: a shared device imported from the clipboard when the main screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class ShareImportTest {
    @Before
    public void setUp() {
        Host.start();
        DeviceState.curDeviceSn = null; // an earlier test's device hand-off would skip the clipboard
        // Every test starts with the phone on the Wi-Fi network HomeNet.
        join("HomeNet", true);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    static String clip() {
        // Reads the first item of the primary clip as text; this throws if the clipboard holds no
        // clip.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void clipboardLinkOpensDeviceAddFilledIn() throws Exception {
        // The link follows free text, so the import must find it inside a longer message.
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "Door shared: " + ScanTest.INVITE));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app(), MainTabActivity.class)).setup().get();
        // WifiSetupTest.open first asserts that the started intent targets DeviceAddActivity.
        DeviceAddActivity add = WifiSetupTest.open(DeviceAddActivity.class, next(main));
        assertEquals("GID1234", ((EditText) add.findViewById(R.id.et_GID)).getText().toString());
        assertEquals("Door", ((EditText) add.findViewById(R.id.et_dev_name)).getText().toString());
        // The assertion expects a single space rather than an empty clip.
        assertEquals(" ", clip()); // used up
    }

    @Test
    public void ownSharesKnownDevicesAndForeignLinksAreNotImported() throws Exception {
        String base = "https://invite.example/webs/invite_nologin/page_G0059/index.jsp?InviteCode=1&";
        // parseShareInfo returns null for a link with a different OemId, and for one with no
        // DeviceId; with both present, getUid gives the DeviceId value.
        assertNull(DeviceShareUtil.parseShareInfo(base + "OemId=G0042&DeviceId=GID1"));
        assertNull(DeviceShareUtil.parseShareInfo(base + "OemId=G0059&DeviceName=Door"));
        assertEquals("GID1", DeviceShareUtil.parseShareInfo(base + "OemId=G0059&DeviceId=GID1").getUid());

        // a share made on this phone stays on the clipboard, unused
        String own = base + "OwnerId=" + DigestUtils.digestToken(NetworkUtils.getDeviceId(app())) + "&OemId=G0059&DeviceId=GID1";
        clipboard().setPrimaryClip(ClipData.newPlainText(null, own));
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app(), MainTabActivity.class)).setup();
        // idle() runs posted main-looper work, so a start made after a delay would still be seen.
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(own, clip());

        // a device already on the list is only told about
        TestState.saveDevice("Door", "GID1234", "admin", "123456", d -> { });
        clipboard().setPrimaryClip(ClipData.newPlainText(null, ScanTest.INVITE));
        // Pause and resume on the same controller run the resume-time clipboard check again,
        // without building a new screen.
        main.pause().resume();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(app().getString(R.string.key_device_exist), ShadowToast.getTextOfLatestToast());
    }
}
