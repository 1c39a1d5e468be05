/*
 * Walks device set-up end to end. The hotspot path runs from device type and code scan through
 * joining the device's hotspot, choosing and sending a router, and waiting for the device online,
 * to naming and saving. The sound-wave path is covered too, as are failures and leaving early. The
 * static helpers are shared with the other Wi-Fi tests. open builds the next screen after checking
 * its target, and answer plays a device reply. scanFrom covers the start of set-up, configure the
 * router step and saveAs the end. setUp clears the recorded requests and LAN search results and
 * sets GID1234's channel state to 0, so no test starts with a device already found.
 */
package com.taltalia.bell.wifi;

import com.taltalia.bell.TestState;
import static com.taltalia.bell.wifi.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.activity.AfterWifiConfigDeviceAddActivity;
import com.taltalia.bell.activity.AutoConnectWifiActivity;
import com.taltalia.bell.activity.DAVoiceSetActivity;
import com.taltalia.bell.activity.DAWifiEditActivity;
import com.taltalia.bell.activity.DevConfigActivity;
import com.taltalia.bell.activity.DevConfigIntroduceActivity;
import com.taltalia.bell.activity.DeviceConfWifiActivity;
import com.taltalia.bell.activity.HandleConnectWifiActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.NoFindDeviceActivity;
import com.taltalia.bell.activity.ProduceChooseActivity;
import com.taltalia.bell.activity.WifiInfoActivity;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.CachedExecutor;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.indep.LanSearchIndep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;


/** J6: hotspot set-up from the device type choice to the device saved. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    @Before
    public void setUp() {
        Host.start();
        GlnkChannel.SENT.clear();
        LanSearchIndep.FOUND.clear();
        DeviceState.setChannelState("GID1234", 0);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the class first turns a wrong hop into a clear assertion failure rather than a
        // screen built from the wrong intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The device's answer to the last request the app sent it. */
    static GlnkChannel.Sent answer(String kind, byte... reply) throws Exception {
        // Waits until a request of this kind has been recorded, since the app may send it from
        // another thread after the click.
        GlnkChannel.Sent sent = await(() -> TestState.lastSent(kind));
        // Cleared before replying, so a request the reply triggers is the one the next answer call
        // finds, not this one again.
        GlnkChannel.SENT.clear();
        // The reply goes to the listener the request was sent with, the path a device reply takes.
        sent.listener.onIOCtrlByManu(reply);
        // idle() runs what the reply posted to the main thread before the caller asserts.
        idle();
        return sent;
    }

    /** Scans the device's code from the set-up intro; returns the Wi-Fi step it leads to. */
    static AutoConnectWifiActivity scanFrom(DevConfigIntroduceActivity intro, String text) throws Exception {
        intro.findViewById(R.id.btnContinue_scan).performClick();
        Intent scan = next(intro);
        // The scanner's result is returned to the intro with RESULT_OK, as if the scanner had
        // finished on top of it.
        shadowOf(intro).receiveResult(scan, Activity.RESULT_OK, ScanTest.scan(scan, text));
        AutoConnectWifiActivity auto = open(AutoConnectWifiActivity.class, next(intro));
        // Lets the Wi-Fi step run work it posted at start-up before the caller goes on.
        idle();
        return auto;
    }

    /** Names the device on the last set-up screen and saves it; returns it as stored. */
    static DeviceBean saveAs(Activity from, String name) throws Exception {
        // From either last set-up screen, the next started activity must be the name-and-save
        // screen.
        AfterWifiConfigDeviceAddActivity add = open(AfterWifiConfigDeviceAddActivity.class, next(from));
        ((EditText) add.findViewById(R.id.et_dev_name)).setText(name);
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainTabActivity.class.getName(), next(add).getComponent().getClassName());
        // The == compares the extra with the instanceof test, so is_voice_set_device must be true
        // exactly when the save screen came from DAVoiceSetActivity.
        assertTrue(add.getIntent().getBooleanExtra("is_voice_set_device", false) == from instanceof DAVoiceSetActivity);
        // The device is read back through DeviceManager, so callers check what was stored rather
        // than the screen's fields.
        return DeviceManager.getInstance().findDevice(add, "GID1234", 2);
    }

    @Test
    public void hotspotSetupSendsRouterAndSavesDevice() throws Exception {
        // The device's hotspot carries the GID in its SSID; two routers are listed beside it, one
        // of which the router list later drops.
        scanResults(network("UIDGID1234", "[WPA2-PSK-CCMP][ESS]", 2437), network("HomeNet", "[WPA2-PSK-CCMP][ESS]", 2412),
                network("Fast5G", "[WPA2-PSK-CCMP][ESS]", 5180));
        join("HomeNet", true);

        ProduceChooseActivity choose = Robolectric.buildActivity(ProduceChooseActivity.class).setup().get();
        choose.findViewById(R.id.llDeviceType9440).performClick();
        DevConfigIntroduceActivity intro = open(DevConfigIntroduceActivity.class, next(choose));
        // A bare GID leads to the hotspot path.
        AutoConnectWifiActivity auto = scanFrom(intro, "GID1234");
        // The sticky broadcast reports Wi-Fi connected, so the Wi-Fi step moves on to the hotspot
        // list.
        app().sendStickyBroadcast(wifiState(true));
        DevConfigActivity hotspots = open(DevConfigActivity.class, next(auto));

        // the device's hotspot is listed; joining it binds the app to it
        seconds(1);
        ListView list = hotspots.findViewById(R.id.devList);
        // Only the device's hotspot is listed; the routers are left out.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        joining();
        idle();
        // The progress dialog stays up while the phone is joining and the hotspot is not yet
        // joined.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // until the hotspot is joined
        join("UIDGID1234", false);
        seconds(1);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network callback the app registered gets onAvailable, playing a successful bind to
        // the hotspot; the router screen is started after it.
        shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onAvailable(ShadowNetwork.newInstance(7)));
        ActivityController<WifiInfoActivity> routerScreen = Robolectric.buildActivity(WifiInfoActivity.class, next(hotspots)).setup();
        WifiInfoActivity routers = routerScreen.get();
        assertEquals("UIDGID1234", routers.getIntent().getStringExtra("intent_target_ssid"));

        // the router list leaves out 5 GHz networks, also when the screen comes back
        idle();
        ListView routerList = routers.findViewById(R.id.lv);
        // The same count before and after pause/resume shows the refresh on resume filters the
        // same way.
        assertEquals(2, routerList.getAdapter().getCount());
        routerScreen.pause().resume();
        assertEquals(2, routerList.getAdapter().getCount());
        // Row order is not fixed, so HomeNet's row is chosen by SSID: 0 if the first row is
        // HomeNet, else 1.
        int home = ((android.net.wifi.ScanResult) routerList.getAdapter().getItem(0)).SSID.equals("HomeNet") ? 0 : 1;
        shadowOf(routerList).performItemClick(home);
        DeviceConfWifiActivity conf = open(DeviceConfWifiActivity.class, next(routers));
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText("secret99");
        ((EditText) conf.findViewById(R.id.et_confirm_password)).setText("secret99");

        // the device is found on the hotspot's LAN, then told the router's SSID and password
        LanSearchIndep.FOUND.put("GID1234", "127.0.0.1");
        conf.findViewById(R.id.btn_next).performClick();
        // Advancing the main looper by one search period lets the LAN search end and report
        // GID1234 at the loopback address put in FOUND.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(LanSearchIndep.SEARCH_MILLIS));
        answer("sendManuData", new byte[]{1, 9, 6, 0, 'G', '0', '0', '5', '9'});
        GlnkChannel.Sent auth = answer("sendManuData", new byte[]{1, 4, 99, 1});
        byte[] packet = (byte[]) auth.args[0];
        assertEquals("GID1234", auth.gid);
        // "HomeNet" is 7 bytes at offset 3 and "secret99" 8 bytes at offset 35 of the sent packet.
        assertEquals("HomeNet", new String(packet, 3, 7));
        assertEquals("secret99", new String(packet, 35, 8));

        // the device comes online through the P2P server
        join("HomeNet", true);
        // The P2P status listener reports GID1234; seconds(26) then lets the online wait finish
        // before the save screen is opened.
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID1234", 2);
        seconds(26);
        DeviceBean saved = saveAs(conf, "Front door");
        assertNotNull(saved);
        assertEquals("Front door", saved.getDeviceName());
        // The user name was never typed, so "admin" is filled in by set-up itself.
        assertEquals("admin", saved.getUserName());
    }

    @Test
    public void soundWaveSetupPlaysRouterAndSavesDevice() throws Exception {
        join("HomeNet", true);
        AddListActivity addList = Robolectric.buildActivity(AddListActivity.class).setup().get();
        addList.findViewById(R.id.btn_config_device).performClick();
        DevConfigIntroduceActivity intro = open(DevConfigIntroduceActivity.class, next(addList));
        // Unlike a bare GID, this scanned text leads to the sound-wave editor instead of the
        // hotspot list.
        AutoConnectWifiActivity auto = scanFrom(intro, "AP1 GID1234 C7 T2");
        DAWifiEditActivity edit = open(DAWifiEditActivity.class, next(auto));
        // The router name is taken from the network the phone is on.
        assertEquals("HomeNet", ((EditText) edit.findViewById(R.id.et_wifi_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_password)).setText("secret99");
        ((EditText) edit.findViewById(R.id.et_password_confirm)).setText("secret99");
        edit.findViewById(R.id.bt_next).performClick();
        DAVoiceSetActivity voice = open(DAVoiceSetActivity.class, next(edit));

        // found on the router's LAN: tones stop, then the device comes online
        LanSearchIndep.FOUND.put("GID1234", "127.0.0.1");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(LanSearchIndep.SEARCH_MILLIS));
        // Once the device is found, the status text changes to the wait for it to come online.
        assertTrue(((android.widget.TextView) voice.findViewById(R.id.tv_status)).getText().toString()
                .contains(voice.getString(R.string.key_device_add_wait_device_online)));
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID1234", 3);
        seconds(76);
        assertEquals("Gate", saveAs(voice, "Gate").getDeviceName());
    }

    @Test
    public void soundWaveWaitOffTheRouterEndsOnDeviceState() throws Exception {
        join("HomeNet", true);
        // The voice screen is opened directly with the GID and target router already set, skipping
        // the earlier screens.
        DeviceAddInfo info = new DeviceAddInfo();
        info.setUid("GID1234");
        info.setTargetName("HomeNet");
        info.setTargetPassword("secret99");
        DAVoiceSetActivity voice = open(DAVoiceSetActivity.class, new Intent(app(), DAVoiceSetActivity.class).putExtra("device_add_info", info));
        // the phone moves to another network: the device is then awaited through the P2P server
        join(null, false);
        join("Neighbour", true);
        seconds(3);
        // Three seconds on another network start nothing, so the screen keeps waiting instead of
        // failing.
        assertNull(shadowOf(voice).getNextStartedActivity());
        // Only the P2P status report moves it on to the save screen.
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID1234", 1);
        idle();
        assertEquals(AfterWifiConfigDeviceAddActivity.class.getName(), next(voice).getComponent().getClassName());
    }

    @Test
    public void soundWaveScreenOpenedAgainOffTheRouterStillWaitsForTheDevice() throws Exception {
        DeviceAddInfo info = new DeviceAddInfo();
        info.setUid("GID1234");
        info.setTargetName("HomeNet");
        info.setTargetPassword("secret99");
        Intent start = new Intent(app(), DAVoiceSetActivity.class).putExtra("device_add_info", info);
        // The first screen is opened while the phone is on no network.
        join(null, false);
        ActivityController<DAVoiceSetActivity> first = Robolectric.buildActivity(DAVoiceSetActivity.class, start).setup();
        join("Neighbour", true);
        seconds(3);
        // The first screen is fully destroyed before a second is built from the same intent, so
        // the second cannot lean on the first's state.
        first.pause().stop().destroy();
        // opened again on the same network: told that it is connected, it waits on the P2P server
        DAVoiceSetActivity voice = open(DAVoiceSetActivity.class, start);
        join("Neighbour", true);
        seconds(3);
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID1234", 1);
        idle();
        assertEquals(AfterWifiConfigDeviceAddActivity.class.getName(), next(voice).getComponent().getClassName());
    }

    @Test
    public void hotspotFailuresLeadToManualJoinOrRetry() throws Exception {
        // UIDGID1234 has only [ESS] and so is open; UIDGID5678 uses WPA2 and needs a password.
        scanResults(network("UIDGID1234", "[ESS]", 2437), network("UIDGID5678", "[WPA2-PSK-CCMP][ESS]", 2462));
        join("HomeNet", true);
        app().sendStickyBroadcast(wifiState(true));
        // With an empty GID both device hotspots are listed, which the row choice below relies on.
        Intent start = new Intent(app(), DevConfigActivity.class).putExtra("device_type", "9440").putExtra("GID", "");
        DevConfigActivity hotspots = open(DevConfigActivity.class, start);
        seconds(1);
        ListView list = hotspots.findViewById(R.id.devList);
        // open is the row of the open hotspot; 1 - open is the password hotspot.
        int open = ((android.net.wifi.ScanResult) list.getAdapter().getItem(0)).SSID.equals("UIDGID1234") ? 0 : 1;

        // a password hotspot that is not joined in 20 s: the user is sent to the Wi-Fi settings
        shadowOf(list).performItemClick(1 - open);
        joining();
        // The phone stays on HomeNet, so after 20 s the failure dialog names the hotspot at the
        // end of its message.
        join("HomeNet", true); // the hotspot refused the phone
        seconds(20);
        android.app.Dialog failed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) failed.findViewById(R.id.message)).getText().toString().endsWith("UIDGID5678"));

        // the phone is already on the password hotspot: on to the router list, from the main thread
        join("UIDGID5678", false);
        // The tap's work runs on the CachedExecutor pool, which the looper does not drive, so the
        // test busy-waits for that pool's completed task count to rise.
        ThreadPoolExecutor worker = (ThreadPoolExecutor) CachedExecutor.getInstance().getExecutor();
        long done = worker.getCompletedTaskCount();
        shadowOf(list).performItemClick(1 - open);
        while (worker.getCompletedTaskCount() == done) Thread.sleep(10);
        // Nothing is started yet when the worker is done; the router list appears only once next()
        // takes the start from the main thread.
        assertNull(shadowOf(hotspots).getNextStartedActivity());
        assertEquals(WifiInfoActivity.class.getName(), next(hotspots).getComponent().getClassName());

        // an open hotspot is joined by hand; the device's GID is taken from the hotspot's name
        shadowOf(list).performItemClick(open);
        HandleConnectWifiActivity manual = open(HandleConnectWifiActivity.class, next(hotspots));
        join("AP", true);
        manual.findViewById(R.id.btnNext).performClick();
        // Pressing next while on a network other than the hotspot only shows this toast and opens
        // nothing.
        assertEquals(app().getString(R.string.DM_please_open_wifi_connect), ShadowToast.getTextOfLatestToast());
        join("UIDGID1234", false);
        manual.findViewById(R.id.btnNext).performClick();
        WifiInfoActivity routers = open(WifiInfoActivity.class, next(manual));
        DeviceBean device = routers.getIntent().getParcelableExtra("dev_info");
        // With no scanned code, the GID comes from the hotspot name and the user name defaults to
        // "admin".
        assertEquals("GID1234", device.getGid());
        assertEquals("admin", device.getUserName());
        assertEquals("UIDGID1234", routers.getIntent().getStringExtra("intent_target_ssid"));

        // no hotspot found in the 10 s scan
        scanResults();
        DevConfigActivity none = open(DevConfigActivity.class, start);
        // After 10 s with no hotspot in the scan, NoFindDeviceActivity opens, keeping the device
        // type.
        seconds(10);
        NoFindDeviceActivity noFind = open(NoFindDeviceActivity.class, next(none));
        assertEquals("9440", noFind.getIntent().getStringExtra("device_type"));
        noFind.findViewById(R.id.btnYes).performClick();
        assertTrue(noFind.isFinishing());
    }

    @Test
    public void autoConnectWaitsUntilWifiIsConnected() throws Exception {
        join(null, false);
        // The sticky broadcast makes the screen read Wi-Fi as off when it starts.
        app().sendStickyBroadcast(wifiState(false));
        AutoConnectWifiActivity auto = open(AutoConnectWifiActivity.class, new Intent(app(), AutoConnectWifiActivity.class)
                .putExtra("device_type", "9440").putExtra("GID", "GID1234"));
        idle();
        assertNull(shadowOf(auto).getNextStartedActivity());
        join("HomeNet", true);
        // Joining a network alone is enough to move on to the hotspot list.
        assertEquals(DevConfigActivity.class.getName(), next(auto).getComponent().getClassName());
    }

    /** Types the router password, lets the device be found, and has it answer the router with result. */
    static void configure(DeviceConfWifiActivity conf, byte result) throws Exception {
        ((EditText) conf.findViewById(R.id.et_wifi_password)).setText("secret99");
        ((EditText) conf.findViewById(R.id.et_confirm_password)).setText("secret99");
        // The device can be found only during this one search; FOUND is cleared right after, so
        // the caller's later searches find nothing.
        LanSearchIndep.FOUND.put("GID1234", "127.0.0.1");
        conf.findViewById(R.id.btn_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(LanSearchIndep.SEARCH_MILLIS));
        LanSearchIndep.FOUND.clear();
        answer("sendManuData", new byte[]{1, 9, 6, 0, 'G', '0', '0', '5', '9'});
        // result is the reply's last byte; the tests pass 0 where the device refuses the router
        // and 1 where set-up goes on.
        answer("sendManuData", new byte[]{1, 4, 99, result});
    }

    @Test
    public void failedConfigurationIsSearchedAgainThenAsksForTheHotspot() throws Exception {
        join("UIDGID1234", false);
        // opened without a target hotspot; the device found refuses the router
        DeviceConfWifiActivity conf = open(DeviceConfWifiActivity.class, new Intent(app(), DeviceConfWifiActivity.class).putExtra("SSID", "HomeNet"));
        configure(conf, (byte) 0);
        // await is needed because the error toast follows work done off the main thread.
        await(() -> app().getString(R.string.DM_Login_ConnectServer_Error).equals(ShadowToast.getTextOfLatestToast()));

        // sent again with no device answering: two searches, then binding to the hotspot fails
        conf.findViewById(R.id.btn_next).performClick();
        // Two search periods pass with nothing in FOUND.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2 * LanSearchIndep.SEARCH_MILLIS));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onUnavailable on every registered callback plays binding to the hotspot failing.
        shadowOf(cm).getNetworkCallbacks().forEach(ConnectivityManager.NetworkCallback::onUnavailable);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.DM_WiFi_PromptInfo), ((android.widget.TextView) ask.findViewById(R.id.message)).getText().toString());
        assertEquals(app().getString(R.string.DM_Configuration_Fail), ShadowToast.getTextOfLatestToast());
        // No device was found, so no request was sent after the first attempt's answers cleared
        // the record.
        assertNull(TestState.lastSent("sendManuData"));
    }

    @Test
    public void leavingDuringTheOnlineWaitOpensNothingLater() throws Exception {
        join("UIDGID1234", false);
        ActivityController<DeviceConfWifiActivity> screen = Robolectric.buildActivity(DeviceConfWifiActivity.class, new Intent(app(),
                DeviceConfWifiActivity.class).putExtra("SSID", "HomeNet").putExtra("intent_target_ssid", "UIDGID1234")).setup();
        configure(screen.get(), (byte) 1);
        // The screen is destroyed before the device reports online.
        screen.pause().stop().destroy();
        GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID1234", 2);
        seconds(26);
        // screen.get() still returns the destroyed activity, so its shadow shows that nothing was
        // started after the online wait.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
