/*
 * Covers Wi-Fi changes after set-up. An already saved device is pointed at another router from its
 * config screen. The phone itself switches networks from the router list, and the chosen password
 * is reused later. The router list warns when a scan yields nothing, and the app rebroadcasts when
 * Wi-Fi connects. Device replies are played by answering requests recorded in GlnkChannel.SENT,
 * which setUp clears so no earlier test's request gets answered.
 */
package com.taltalia.bell.wifi;

import static com.taltalia.bell.wifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DAWifiEditActivity;
import com.taltalia.bell.activity.DeviceConfWifiActivity;
import com.taltalia.bell.activity.WifiInfoActivity;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.core.util.SsidUtil;

import glnk.client.GlnkChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: a known device moved to another router, the phone switched to another network; J32. */
@RunWith(RobolectricTestRunner.class)
public class WifiChangeTest {
    @Before
    public void setUp() {
        Host.start();
        GlnkChannel.SENT.clear();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Finds a row by SSID, because the test does not fix the adapter's order; it fails the test
     * with the SSID named when the row is absent.
     */
    static int position(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScanResult) list.getAdapter().getItem(i)).SSID.equals(ssid)) return i;
        }
        throw new AssertionError(ssid + " not listed");
    }

    @Test
    public void knownDeviceIsToldTheNewRouter() throws Exception {
        // Per the comment at the count check, Office is the network that is kept even though a
        // fresh set-up would drop it.
        scanResults(network("HomeNet", "[WPA2-PSK-CCMP][ESS]", 2412), network("Office", "[WPA2-PSK-CCMP][ESS]", 5500));
        join("HomeNet", true);
        // The device must be stored first so ConfigActivity can load it from the dev_info_gid
        // extra.
        TestState.saveDevice("Door", "GID1234", "admin", "123456", d -> { });

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                new Intent(app(), ConfigActivity.class).putExtra("dev_info_gid", "GID1234")).setup().get();
        config.findViewById(R.id.llConfigWIFI).performClick();
        WifiInfoActivity routers = WifiSetupTest.open(WifiInfoActivity.class, next(config));
        idle();
        ListView list = routers.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount()); // 5 GHz kept: the device is already set up
        shadowOf(list).performItemClick(position(list, "Office"));
        DeviceConfWifiActivity conf = WifiSetupTest.open(DeviceConfWifiActivity.class, next(routers));
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText("office-pw");
        ((EditText) conf.findViewById(R.id.et_confirm_password)).setText("office-pw");
        // Cleared just before the click, so the answers below reach only this run's requests and
        // the toast count covers only this run.
        GlnkChannel.SENT.clear();
        ShadowToast.reset();
        conf.findViewById(R.id.btn_next).performClick();
        // The first reply only lets the exchange go on; the second returned request carries the
        // router credentials.
        WifiSetupTest.answer("sendManuData", new byte[]{1, 9, 6, 0, 'G', '0', '0', '5', '9'});
        GlnkChannel.Sent auth = WifiSetupTest.answer("sendManuData", new byte[]{1, 4, 99, 1});
        assertEquals("GID1234", auth.gid);
        // The SSID is read at offset 3 with its own length (6 for "Office"), the password at
        // offset 35 (9 for "office-pw").
        assertEquals("Office", new String((byte[]) auth.args[0], 3, 6));
        assertEquals("office-pw", new String((byte[]) auth.args[0], 35, 9));
        Intent back = next(conf);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(conf.getString(R.string.DM_Configuration_Success), ShadowToast.getTextOfLatestToast());
        assertEquals(ConfigActivity.class.getName(), back.getComponent().getClassName());
        // The flag brings the existing ConfigActivity to the front instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void phoneSwitchesToAnotherNetworkAndKeepsItsPassword() throws Exception {
        // The trailing space in "Cafe " is kept in every use, so a trimmed SSID would fail the
        // checks below.
        scanResults(network("HomeNet", "[WPA2-PSK-CCMP][ESS]", 2412), network("Cafe ", "[WPA2-PSK-CCMP][ESS]", 5500));
        join("HomeNet", true);
        WifiInfoActivity routers = Robolectric.buildActivity(WifiInfoActivity.class, new Intent(app(), WifiInfoActivity.class)
                .putExtra("intent_switch_phone_wifi", true).putExtra("intent_need_exclude_5g_wifi", false)).setup().get();
        idle();
        ListView list = routers.findViewById(R.id.lv);
        shadowOf(list).performItemClick(position(list, "Cafe "));
        // The tap asks for the network's password in a dialog; yes starts the switch.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.my_dialog_edit)).setText("cafe-pw");
        ask.findViewById(R.id.yes).performClick();
        // joining() then join("Cafe ") play the phone's connection attempt succeeding; after one
        // more second the router list has finished.
        joining();
        join("Cafe ", true);
        seconds(1);
        assertTrue(routers.isFinishing());

        // the sound-wave screen offers the network the phone is on, with the password kept for it
        DAWifiEditActivity edit = Robolectric.buildActivity(DAWifiEditActivity.class, new Intent(app(), DAWifiEditActivity.class)
                .putExtra("device_add_info", new DeviceAddInfo())).setup().get();
        // DAWifiEditActivity opened fresh takes the current network's name and the password
        // entered for it on the router list.
        assertEquals("Cafe ", ((EditText) edit.findViewById(R.id.et_wifi_name)).getText().toString());
        assertEquals("cafe-pw", ((EditText) edit.findViewById(R.id.et_password)).getText().toString());
        // formatSsid strips the quotes around an SSID and maps null to an empty string.
        assertEquals("Home", SsidUtil.formatSsid("\"Home\""));
        assertEquals("", SsidUtil.formatSsid(null));
    }

    @Test
    public void emptyRouterListWithWifiOnAsksForLocation() throws Exception {
        join("HomeNet", true);
        scanResults();
        shadowOf(wifi()).setStartScanSucceeds(false); // a refused scan: the last results, none
        WifiInfoActivity routers = Robolectric.buildActivity(WifiInfoActivity.class).setup().get();
        idle();
        // The warning is the network error text and the location hint joined by a newline, shown
        // with Wi-Fi on and no routers listed.
        assertEquals(app().getString(R.string.OT_Net_error) + "\n" + app().getString(R.string.key_device_add_open_location),
                ((TextView) routers.findViewById(R.id.tvWarning)).getText().toString());
    }

    /** Hands the system's Wi-Fi state broadcast to the receivers the manifest declares for it. */
    @Test
    public void wifiReceiverTellsTheAppWhenWifiConnects() throws Exception {
        // the system's broadcast, to the receivers that BellApplication registered
        app().sendBroadcast(wifiState(false));
        // idle() lets the receivers run before the recorded broadcasts are inspected.
        idle();
        // getBroadcastIntents records every intent sent through the application, so it would also
        // show a rebroadcast the app made itself.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> "com.taltalia.bell.wificonnected".equals(i.getAction())));
        app().sendBroadcast(wifiState(true));
        idle();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.taltalia.bell.wificonnected".equals(i.getAction())));
    }
}
