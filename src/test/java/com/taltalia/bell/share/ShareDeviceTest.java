/*
 * Drives device sharing under Robolectric and checks that every channel carries the same invite
 * link. The first test opens ConfigActivity for UnlockQrCodeTest.GID and clicks its share row. It
 * then builds ShareDeviceActivity from the captured intent and checks the link text, the decoded
 * QR code, the clipboard after copying, and the send chooser. The second test skips
 * ConfigActivity: it passes a ready DeviceShareInfo and checks that the name survives the trip
 * through the URL.
 */
package com.taltalia.bell.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.ShareDeviceActivity;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.bell.qrcode.UnlockQrCodeTest;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: share a device from ConfigActivity: link and QR code of the invite page, copy, send. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    @Before
    public void setUp() {
        // Runs a fresh UnlockQrCodeTest's setUp, so both tests use the device and helpers that
        // class prepares.
        new UnlockQrCodeTest().setUp();
    }

    @Test
    public void shareLinkQrCodeCopyAndSend() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
                .putExtra("dev_info_gid", UnlockQrCodeTest.GID);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, start).setup().get();
        // The click only records the started intent; Robolectric does not launch it, so the next
        // two lines fetch it and build ShareDeviceActivity by hand.
        config.findViewById(R.id.ll_share_device).performClick();
        Intent intent = shadowOf(config).getNextStartedActivity();
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();

        String url = ((TextView) share.findViewById(R.id.tv_url)).getText().toString();
        // OwnerId depends on this phone's device id, so the expected value is computed with the
        // same digest call instead of being written out.
        String owner = DigestUtils.digestToken(NetworkUtils.getDeviceId(share));
        assertEquals("https://invite.example/webs/invite_nologin/page_G0059/index.jsp?OwnerId=" + owner
                + "&OemId=G0059&DeviceName=Gate&DeviceId=" + UnlockQrCodeTest.GID, url);
        assertEquals(View.GONE, share.findViewById(R.id.tv_time_hint).getVisibility());
        // the QR code carries the same link, and a scanning phone reads the device back from it
        String scanned = UnlockQrCodeTest.decode(share.findViewById(R.id.iv_qr_code));
        assertEquals(url, scanned);
        DeviceShareInfo info = DeviceShareUtil.parseShareInfo(scanned);
        assertEquals(UnlockQrCodeTest.GID, info.getUid());
        assertEquals("Gate", info.getName());
        assertEquals(owner, info.getOwnerId());
        // The link built from ConfigActivity has no share-code parameter, so parsing leaves it
        // null.
        assertNull(info.getShareCode());

        // Copy is expected both to put the link on the clipboard and to confirm with the
        // key_copied toast.
        UnlockQrCodeTest.click(share, R.id.bt_copy);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.key_copied), ShadowToast.getTextOfLatestToast());

        UnlockQrCodeTest.click(share, R.id.iv_logo);
        // The logo starts a chooser, and the actual ACTION_SEND intent with the link as EXTRA_TEXT
        // is nested inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGivenShareKeepsANameWithAmpersandSpacesAndAccents() {
        DeviceShareInfo given = new DeviceShareInfo();
        given.setUrl("https://invite.example/i");
        given.setOemId("G0059");
        given.setName("Caf\u00e9 & Bar=1");
        given.setUid("GID9");
        // No OwnerId or share code is set, so only the url, OEM id, name and uid go into the link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceActivity.class).putExtra("device_share_info", given);
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class, intent).setup().get();
        // The name holds '&', '=', a space and an accent. Left unencoded, these would split or
        // corrupt the query, so matching names prove the link builder and parseShareInfo encode
        // and decode the same way.
        DeviceShareInfo info = DeviceShareUtil.parseShareInfo(((TextView) share.findViewById(R.id.tv_url)).getText().toString());
        assertEquals("Caf\u00e9 & Bar=1", info.getName());
        assertEquals("GID9", info.getUid());
    }
}
