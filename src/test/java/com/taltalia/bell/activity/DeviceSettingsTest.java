/*
 * Robolectric tests for the device settings screens, with the test playing the device. The fake
 * GlnkChannel appends every outgoing request to its static SENT list. sent() removes the oldest
 * request of a given kind, and the test answers it by calling the listener stored with it. Each
 * command opens with a customer-code query, so answerCode() must be called before the command's
 * own request can be taken. Results are read back through DeviceManager.findDevice with selector
 * 2, the same selector BellDatabaseTest uses for gid lookups.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device2.PacketTypes;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.view.UpgradeDialogHelper;

import glnk.client.GlnkChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.nio.charset.StandardCharsets;

/** J17 device settings, J18 edit, J19 door password, J20 door delay, J21 unlock settings, J24 upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * This reply to the customer-code query is what makes the settings screen store "G0059" as the
     * device's description.
     */
    static final byte[] CODE_G0059 = {1, 9, 6, 0, 'G', '0', '0', '5', '9'};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper, then takes the oldest request of this kind the app sent to the device. */
    public static GlnkChannel.Sent sent(String kind) {
        // Work posted to the main looper may be what sends the request, so the looper is drained
        // before SENT is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Removing from SENT inside the for-each is fine only because the method returns at once;
        // continuing the loop would throw ConcurrentModificationException.
        synchronized (GlnkChannel.SENT) {
            for (GlnkChannel.Sent s : GlnkChannel.SENT) {
                if (s.kind.equals(kind)) {
                    GlnkChannel.SENT.remove(s);
                    return s;
                }
            }
        }
        // No matching request means the app never sent it, or an earlier sent() call already
        // consumed it.
        throw new AssertionError("nothing sent: " + kind);
    }

    /** The device answers the customer-code query with G0059. */
    public static void answerCode() {
        GlnkChannel.Sent query = sent("sendManuData");
        // The query carries the bytes of an empty HeaderPacket as its first argument.
        assertArrayEquals(new PacketTypes.HeaderPacket().toBytes(), (byte[]) query.args[0]);
        // Answering through the request's own listener lets the app go on to send the command that
        // follows the code query.
        query.listener.onIOCtrlByManu(CODE_G0059);
    }

    /**
     * Saved with one channel, type 3 and push setting 3. A null version makes screens that need it
     * ask the device, while a stored version skips the query.
     */
    private static DeviceBean saved(String gid, String version) {
        return TestState.addDevice("Door", gid, d -> {
            d.setChannelCount(1);
            d.setType(3);
            d.setPushSetting(3);
            d.setVersion(version);
        });
    }

    private static Intent withDevice(Class<?> screen, DeviceBean device) {
        // Sub-screens read the device as the parcelable "dev_info"; ConfigActivity instead takes
        // "dev_info_gid" and DoorDelayActivity "gid".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dev_info", device);
    }

    @Before
    public void clear() {
        // SENT is static, so leftovers from an earlier test would otherwise be taken by sent().
        GlnkChannel.SENT.clear();
        // authResult is set back to 1 before and after each test because one test sets it to 3 to
        // make the device login fail.
        GlnkChannel.authResult = 1;
        // what the app does on io threads runs at once
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // reset() also drops the computation and new-thread handlers that the upgrade test
        // installs.
        RxJavaPlugins.reset();
        GlnkChannel.authResult = 1;
    }

    @Test
    public void settingsReadDeviceThenSyncLockNumberAndDelete() throws Exception {
        saved("GID0003", null);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                new Intent(app, ConfigActivity.class).putExtra("dev_info_gid", "GID0003")).setup().get();
        // Opening the screen first sends a code query, then further requests that are answered in
        // order below.
        answerCode();
        sent("sendManuData").listener.onIOCtrlByManu(new byte[]{1, 11, 2, 0x40, 0x01, 0, 0, 0, 0, 0, 0});
        GlnkChannel.Sent version = sent("sendData");
        // 469 is the same command id as 0x1d5 in the upgrade query test.
        assertEquals(469, version.args[0]);
        // The reply's AppCom and HDVersion are stored joined by a comma: "100200300" and
        // "100300300" become "100200300,100300300".
        version.listener.onIOCtrl(469, ("{\"AppCom\":\"100200300\",\"SolCom\":\"S\",\"ReleaseTime\":\"T\","
                + "\"HDVersion\":\"100300300\"}").getBytes(StandardCharsets.UTF_8));
        // Replies are handled on the main looper, so it is drained before the stored device is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceBean stored = DeviceManager.getInstance().findDevice(app, "GID0003", 2);
        assertEquals("G0059", stored.getDescrip());
        assertTrue(stored.isValidation() && stored.isHighFlag());
        assertEquals("100200300,100300300", stored.getVersion());
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_unlock_qrcode).getVisibility());
        assertEquals(View.VISIBLE, config.findViewById(R.id.upgrade_icon).getVisibility());
        // too old: the upgrade prompt leads to DeviceUpgradeActivity
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.K2704_device_version_too_low),
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.findViewById(R.id.yes).performClick();
        assertEquals(DeviceUpgradeActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());

        // Every command repeats the code query first, hence answerCode() before each command's own
        // request.
        config.findViewById(R.id.bt_syn_time).performClick();
        answerCode();
        GlnkChannel.Sent time = sent("sendData");
        assertEquals(0x3ef, time.args[0]);
        // A reply of {1} to command 0x3ef leads to the synchronization-success toast.
        time.listener.onIOCtrl(0x3ef, new byte[]{1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DM_Synchronization_Success), ShadowToast.getTextOfLatestToast());

        config.findViewById(R.id.ll_bit_str_switch).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev)).performItemClick(null, 1, 1);
        answerCode();
        GlnkChannel.Sent mode = sent("sendManuData");
        assertArrayEquals(new byte[]{1, 5, 4, 2, 0}, (byte[]) mode.args[0]);
        // Once the device answers, the screen shows the DM_Preview_AoWithVo_10 label.
        mode.listener.onIOCtrlByManu(new byte[]{1, 5, 4, 1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DM_Preview_AoWithVo_10), ((TextView) config.findViewById(R.id.tv_bit_str_cur)).getText().toString());

        config.findViewById(R.id.ll_select_lock_num).performClick();
        ListView locks = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        // Picking list position 1 shows and stores "2", with no device request answered in
        // between.
        locks.performItemClick(null, 1, 1);
        assertEquals("2", ((TextView) config.findViewById(R.id.tv_lock_num)).getText().toString());
        assertEquals("2", DeviceManager.getInstance().findDevice(app, "GID0003", 2).getLockNum());

        int[] rows = {R.id.linearLayout1, R.id.linearLayout2, R.id.ll_unlock_setting};
        Class<?>[] screens = {EditActivity.class, DoorPasswordActivity.class, UnlockSettingActivity.class};
        // Each row opens its sub-screen with the device passed as "dev_info", checked by gid.
        for (int i = 0; i < rows.length; i++) {
            config.findViewById(rows[i]).performClick();
            Intent sub = shadowOf(config).getNextStartedActivity();
            assertEquals(screens[i].getName(), sub.getComponent().getClassName());
            assertEquals("GID0003", ((DeviceBean) sub.getParcelableExtra("dev_info")).getGid());
        }

        config.findViewById(R.id.bt_del_device).performClick();
        // Deletion happens only after the alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirmation the device is gone from the database, and the screen starts
        // MainTabActivity and finishes.
        assertNull(DeviceManager.getInstance().findDevice(app, "GID0003", 2));
        assertEquals(MainTabActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertTrue(config.isFinishing());
    }

    @Test
    public void editSavesNameUserPasswordChannels() {
        DeviceBean device = saved("GID0004", null);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, withDevice(EditActivity.class, device)).setup().get();
        // The edit button is clicked before the fields are changed.
        edit.findViewById(R.id.iv_edit).performClick();
        ((TextView) edit.findViewById(R.id.et_dev_name)).setText("");
        // With an empty name, saving shows the no-name toast, and the screen stays open for the
        // next attempt.
        edit.findViewById(R.id.iv_save).performClick();
        assertEquals(app.getString(R.string.key_no_name_hint), ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.et_dev_name)).setText("Back door");
        ((TextView) edit.findViewById(R.id.et_dev_pwd)).setText("1234");
        // Position 1 in the channel dialog ends up stored as channel count 2.
        edit.findViewById(R.id.iv_channels).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev)).performItemClick(null, 1, 1);
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(edit.isFinishing());
        DeviceBean stored = DeviceManager.getInstance().findDevice(app, "GID0004", 2);
        assertEquals("Back door", stored.getDeviceName());
        assertEquals("1234", stored.getPassword());
        assertEquals(2, stored.getChannelCount());
    }

    @Test
    public void doorPasswordChangedOnDeviceAndInDatabase() throws Exception {
        DeviceBean device = saved("GID0005", null);
        DoorPasswordActivity door = Robolectric.buildActivity(DoorPasswordActivity.class, withDevice(DoorPasswordActivity.class, device)).setup().get();
        ((TextView) door.findViewById(R.id.et_input_old_pass)).setText("pw");
        ((TextView) door.findViewById(R.id.et_input_pass)).setText("pw2");
        ((TextView) door.findViewById(R.id.et_confirm_pass)).setText("pw3");
        // The confirmation "pw3" does not match the new "pw2", and saving shows the
        // DM_Device_OldPwd_Error toast.
        door.findViewById(R.id.iv_save).performClick();
        assertEquals(app.getString(R.string.DM_Device_OldPwd_Error), ShadowToast.getTextOfLatestToast());
        ((TextView) door.findViewById(R.id.et_confirm_pass)).setText("pw2");
        door.findViewById(R.id.iv_save).performClick();
        answerCode();
        GlnkChannel.Sent change = sent("sendData");
        assertEquals(477, change.args[0]);
        // The request payload holds the old password from byte 0 and the new one from byte 16:
        // "pw" fills bytes 0–1 and "pw2" fills bytes 16–18.
        byte[] layout = (byte[]) change.args[1];
        assertEquals("pw", new String(layout, 0, 2, StandardCharsets.UTF_8));
        assertEquals("pw2", new String(layout, 16, 3, StandardCharsets.UTF_8));
        // After this reply the screen shows the success toast, finishes and stores the new
        // password.
        change.listener.onIOCtrl(477, new byte[]{1, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DM_EditPwd_Success), ShadowToast.getTextOfLatestToast());
        assertTrue(door.isFinishing());
        assertEquals("pw2", DeviceManager.getInstance().findDevice(app, "GID0005", 2).getPassword());
    }

    @Test
    public void doorDelaySavedAndShownAgain() {
        saved("GID0006", null);
        Intent intent = new Intent(app, DoorDelayActivity.class).putExtra("gid", "GID0006");
        DoorDelayActivity delay = Robolectric.buildActivity(DoorDelayActivity.class, intent).setup().get();
        // MySeekbar.instance is a static reference to a seekbar, and moving it to 5 updates the
        // label to "5s".
        com.taltalia.bell.widget.MySeekbar.instance.setProgress(5);
        assertEquals("5s", ((TextView) delay.findViewById(R.id.tv_delay_time)).getText().toString());
        delay.findViewById(R.id.iv_save_door_delay).performClick();
        assertTrue(delay.isFinishing());
        // The delay is stored as the string "5", without the "s" suffix.
        assertEquals("5", DeviceManager.getInstance().findDevice(app, "GID0006", 2).getDelayTime());
        // A new screen built from the same intent reads the stored delay back into the label.
        DoorDelayActivity again = Robolectric.buildActivity(DoorDelayActivity.class, intent).setup().get();
        assertEquals("5s", ((TextView) again.findViewById(R.id.tv_delay_time)).getText().toString());
    }

    @Test
    public void unlockSwitchesSaved() {
        DeviceBean device = saved("GID0007", null);
        // The switch is turned on only in the passed bean; the unlock row still starts hidden.
        device.setSwitchOn(true);
        UnlockSettingActivity unlock = Robolectric.buildActivity(UnlockSettingActivity.class, withDevice(UnlockSettingActivity.class, device)).setup().get();
        assertEquals(View.GONE, unlock.findViewById(R.id.rl_unlock_setting).getVisibility());
        // isShown also requires every ancestor to be visible, which is stricter than a visibility
        // check.
        assertTrue(unlock.findViewById(R.id.iv_pin_unlock).isShown()); // the keypad switch can be turned on
        unlock.findViewById(R.id.iv_pin_unlock).performClick();
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.rl_unlock_setting).getVisibility());
        // After the pin and biological clicks, the stored device has the second switch on and the
        // first switch off.
        unlock.findViewById(R.id.iv_biological_unlock).performClick();
        DeviceBean stored = DeviceManager.getInstance().findDevice(app, "GID0007", 2);
        assertTrue(stored.isSecondSwitchOn());
        assertTrue(!stored.isSwitchOn());

        // started without a device, the switches do nothing
        UnlockSettingActivity bare = Robolectric.buildActivity(UnlockSettingActivity.class).setup().get();
        // The visibility is recorded before the clicks so it can be compared after them without
        // assuming its value.
        int row = bare.findViewById(R.id.rl_unlock_setting).getVisibility();
        bare.findViewById(R.id.iv_pin_unlock).performClick();
        bare.findViewById(R.id.iv_biological_unlock).performClick();
        assertEquals(row, bare.findViewById(R.id.rl_unlock_setting).getVisibility());
    }

    @Test
    public void upgradePromptShownOnTheScreenAskingAfterTheFirstIsGone() {
        DeviceBean device = saved("GID0011", null);
        Intent intent = withDevice(UnlockSettingActivity.class, device);
        ActivityController<UnlockSettingActivity> first = Robolectric.buildActivity(UnlockSettingActivity.class, intent).setup();
        // The first prompt is requested on an activity that is then destroyed, so the second
        // request must not depend on it.
        UpgradeDialogHelper.getInstance().showUpgradeRequired(first.get(), device);
        first.pause().stop().destroy();
        UnlockSettingActivity second = Robolectric.buildActivity(UnlockSettingActivity.class, intent).setup().get();
        UpgradeDialogHelper.getInstance().showUpgradeRequired(second, device);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt that is showing is owned by the live second activity.
        assertEquals(second, prompt.getOwnerActivity());
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.yes).performClick();
        assertEquals(DeviceUpgradeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeRunsAndWaitsForDeviceOnline() throws Exception {
        // With the computation scheduler replaced by a TestScheduler, timers fire only when
        // advanceTimeBy moves the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        // A stored version means no version query is sent, so the first manu request after
        // confirming is the upgrade start.
        DeviceBean device = saved("GID0008", "100200300,100300300");
        DeviceUpgradeActivity upgrade = Robolectric.buildActivity(DeviceUpgradeActivity.class, withDevice(DeviceUpgradeActivity.class, device)).setup().get();
        // Each nine-digit version is shown as three groups of three digits: "100200300" becomes
        // "V100R200B300".
        assertEquals("V100R200B300", ((TextView) upgrade.findViewById(R.id.current_version_contain)).getText().toString());
        assertEquals("V100R300B300", ((TextView) upgrade.findViewById(R.id.new_version_contain)).getText().toString());
        upgrade.findViewById(R.id.upgrade_button).performClick();
        // The upgrade starts only after the confirmation dialog's yes button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        answerCode();
        GlnkChannel.Sent start = sent("sendManuData");
        assertArrayEquals(new byte[]{1, 4, 5, 1}, (byte[]) start.args[0]);
        start.listener.onIOCtrlByManu(new byte[]{1, 4, 5, 1, 0});
        GlnkChannel.Sent query = sent("sendManuData");
        assertArrayEquals(new byte[]{1, 4, 5, 2}, (byte[]) query.args[0]);
        query.listener.onIOCtrlByManu(new byte[]{1, 4, 5, 2, 0, 40});
        // After this reply the success toast shows, and the stored version becomes the new version
        // twice: "100300300,100300300".
        sent("sendManuData").listener.onIOCtrlByManu(new byte[]{1, 4, 5, 2, 4});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.K2688_upgradeSuccess_1), ShadowToast.getTextOfLatestToast());
        assertEquals("100300300,100300300", DeviceManager.getInstance().findDevice(app, "GID0008", 2).getVersion());
        assertEquals(View.INVISIBLE, upgrade.findViewById(R.id.upgrade_button).getVisibility());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Sixty simulated seconds pass with no online report, and the wait dialog stays open.
        clock.advanceTimeBy(60, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wait.isShowing());
        // the device restarts and the P2P server reports it online again
        glnk.client.GlnkClient.getInstance().getOnDeviceStatusListener().onDeviceStatus("GID0008", 1);
        // One more second after the status report for GID0008 is enough for the dialog to close.
        clock.advanceTimeBy(1, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!wait.isShowing());
    }

    @Test
    public void upgradeScreenQueriesUnknownVersions() throws Exception {
        DeviceBean device = saved("GID0009", null);
        DeviceUpgradeActivity upgrade = Robolectric.buildActivity(DeviceUpgradeActivity.class, withDevice(DeviceUpgradeActivity.class, device)).setup().get();
        answerCode();
        GlnkChannel.Sent version = sent("sendData");
        // 0x1d5 equals 469, the command id the settings screen uses for its version query.
        assertEquals(0x1d5, version.args[0]);
        version.listener.onIOCtrl(0x1d5, ("{\"AppCom\":\"100200300\",\"SolCom\":\"S\",\"ReleaseTime\":\"T\","
                + "\"HDVersion\":\"100200301\"}").getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        // The HDVersion "100200301" is shown as "V100R200B301" and differs from the current
        // version, so the upgrade button is visible.
        assertEquals("V100R200B301", ((TextView) upgrade.findViewById(R.id.new_version_contain)).getText().toString());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.upgrade_button).getVisibility());
        assertEquals("100200300,100200301", DeviceManager.getInstance().findDevice(app, "GID0009", 2).getVersion());
        assertNotEquals(app.getString(R.string.K2686_queryVersionFailed), ShadowToast.getTextOfLatestToast());

        // a device that does not answer the login ends in the screen's failure message
        GlnkChannel.authResult = 3;
        // The second device has no version, so this screen also has to query, but its login fails.
        Robolectric.buildActivity(DeviceUpgradeActivity.class, withDevice(DeviceUpgradeActivity.class, saved("GID0010", null))).setup();
        // Consumes the fake channel's "start" request, which with authResult 3 gives the failed
        // login.
        sent("start");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.K2686_queryVersionFailed), ShadowToast.getTextOfLatestToast());
    }
}
