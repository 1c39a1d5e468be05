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

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.ConfigActivity;
import com.taltalia.bell.activity.DeviceConfWifiActivity;
import com.taltalia.bell.activity.WifiInfoActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.ConfigPreferences;

import glnk.client.GlnkChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J25: a known device moved to another router, and the phone switched to another network. */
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

    static int position(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ScanResult) list.getAdapter().getItem(i)).SSID.equals(ssid)) return i;
        }
        throw new AssertionError(ssid + " not listed");
    }

    @Test
    public void knownDeviceIsToldTheNewRouter() throws Exception {
        scanResults(network("HomeNet", "[WPA2-PSK-CCMP][ESS]", 2412), network("Office", "[WPA2-PSK-CCMP][ESS]", 5500));
        join("HomeNet", true);
        DeviceBean device = new DeviceBean();
        device.setGid("GID1234");
        device.setDeviceName("Door");
        device.setUserName("admin");
        device.setPassword("123456");
        BellDatabase db = new BellDatabase(app());
        db.insertDevice(device);
        db.close();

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
        GlnkChannel.SENT.clear();
        conf.findViewById(R.id.btn_next).performClick();
        WifiSetupTest.answer("sendManuData", new byte[]{1, 9, 6, 0, 'G', '0', '0', '5', '9'});
        GlnkChannel.Sent auth = WifiSetupTest.answer("sendManuData", new byte[]{1, 4, 99, 1});
        assertEquals("GID1234", auth.gid);
        assertEquals("Office", new String((byte[]) auth.args[0], 3, 6));
        assertEquals("office-pw", new String((byte[]) auth.args[0], 35, 9));
        Intent back = next(conf);
        assertEquals(ConfigActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void phoneSwitchesToAnotherNetwork() throws Exception {
        scanResults(network("HomeNet", "[WPA2-PSK-CCMP][ESS]", 2412), network("Office", "[WPA2-PSK-CCMP][ESS]", 5500));
        join("HomeNet", true);
        WifiInfoActivity routers = Robolectric.buildActivity(WifiInfoActivity.class, new Intent(app(), WifiInfoActivity.class)
                .putExtra("intent_switch_phone_wifi", true).putExtra("intent_need_exclude_5g_wifi", false)).setup().get();
        idle();
        ListView list = routers.findViewById(R.id.lv);
        shadowOf(list).performItemClick(position(list, "Office"));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.my_dialog_edit)).setText("office-pw");
        ask.findViewById(R.id.yes).performClick();
        join("Office", true);
        seconds(1);
        assertTrue(routers.isFinishing());
        assertEquals("office-pw", ConfigPreferences.getInstance().getSecureString("Office"));
    }
}
