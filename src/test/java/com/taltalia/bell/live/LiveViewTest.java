/*
 * Robolectric tests that open the live view the way the device list does, then drive it with
 * device traffic injected by the test. The static helpers are shared with the other tests in this
 * package. saveDevice resets the static GlnkChannel state and stores a device. openFromList turns
 * a tap on the device's thumbnail into a started PreviewActivity, and showPicture feeds the first
 * frame and answers the stream query through private fields. Calls to the device are checked
 * through GlnkChannel.SENT and lastSent. Answers are injected by calling the activity's callbacks
 * directly, so each step must idle or await before it asserts.
 */
package com.taltalia.bell.live;

import static com.taltalia.bell.TestState.lastSent;
import static com.taltalia.bell.TestState.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.DeviceUpgradeActivity;
import com.taltalia.bell.activity.DoorPasswordActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.adapter.DeviceListAdapter;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.packet.PacketFactory;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.widget.PreviewModePopup;
import com.taltalia.core.util.StringUtils;

import glnk.client.GlnkChannel;
import glnk.media.GlnkPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** J9: live view opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * Resets the recorded channel calls, authResult and the playing flag, then grants the camera
     * and microphone permissions the live view needs. It saves the device with the given channel
     * count, writes its description, and returns the device as DeviceManager reads it back from
     * storage. Clearing SENT here means a later lastSent only sees calls made after this device
     * was saved.
     */
    static DeviceBean saveDevice(String gid, int channels) {
        Application app = RuntimeEnvironment.getApplication();
        GlnkChannel.SENT.clear();
        GlnkChannel.authResult = 1;
        DeviceState.curIsPlaying = false;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TestState.saveDevice("Front door", gid, "admin", "pw123456", d -> d.setChannelCount(channels));
        BellDatabase db = new BellDatabase(app);
        db.updateDescription(gid, "G0059");
        db.close();
        return DeviceManager.getInstance().findDevice(app, gid, 2);
    }

    /**
     * Moves the paused main looper's clock forward by the given span and runs every task due
     * within it. No real time passes, so work on other threads still needs await.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads a field by name through reflection. Only fields declared on the object's runtime class
     * are found, not inherited ones. A missing name throws NoSuchFieldException, and a wrong T
     * fails with ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The device shows a picture: frame, size and the stream query answered (stream 0). */
    static void showPicture(PreviewActivity activity) throws Exception {
        // The 64x48 bitmap goes through the player as a shown frame. The 1500 ms of looper time
        // lets the activity's handling of its first picture run before the stream query is
        // answered.
        GlnkPlayer player = field(activity, "player");
        player.showFrame(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        idle(1500);
        DeviceClient query = field(activity, "deviceQueryClient");
        // Waits until the query client is waiting for an answer, so the injected reply comes after
        // the request it answers.
        TestState.awaitPendingAnswer(query);
        query.onIOCtrlByManu(new byte[]{0, 0, 3, 0});
        idle(100);
    }

    /**
     * Dispatches one touch event at (1,1), with the same down and event time. A press and a
     * release are two separate calls, and the time held between them is whatever the caller idles
     * or awaits.
     */
    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** Taps the device's picture on the device list and starts the live view it asks for. */
    static ActivityController<PreviewActivity> openFromList(DeviceBean bean) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceListAdapter adapter = new DeviceListAdapter(app, new ArrayList<>(Collections.singletonList(bean)));
        // A null convertView makes the adapter inflate a fresh row. Clicking its thumbnail only
        // records the started intent on the shadow application, and that intent builds the
        // controller below.
        adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.camera_thumbnail_image).performClick();
        ActivityController<PreviewActivity> controller =
                Robolectric.buildActivity(PreviewActivity.class, shadowOf(app).getNextStartedActivity());
        // as the system does, the screen starts in the orientation its manifest entry asks for
        ActivityInfo info = app.getPackageManager().getActivityInfo(controller.get().getComponentName(), 0);
        controller.get().setRequestedOrientation(info.screenOrientation);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned controller's activity is already on screen.
        return controller.setup();
    }

    /**
     * One session through the whole live view: connect, bitrate label, first picture, talk,
     * snapshot, recording, channel switch, full screen and stream mode. The steps share the
     * activity, SENT and the saved files, so their order matters. SENT is cleared before steps
     * whose request is looked for, so an older call cannot satisfy lastSent.
     */
    @Test
    public void liveViewConnectsTalksRecordsSnapsAndSwitchesChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBean bean = saveDevice("GIDLIVE1", 2);
        ActivityController<PreviewActivity> controller = openFromList(bean);
        PreviewActivity activity = controller.get();
        idle(500);
        GlnkChannel.Sent start = lastSent("start");
        assertEquals("GIDLIVE1", start.gid);
        // The start call's third argument changes with the channel: 16 here on the first channel,
        // against 17 after the channel switch further down.
        assertEquals(16, start.args[2]);
        TextView status = activity.findViewById(R.id.tv_statue);
        assertEquals(View.GONE, status.getVisibility());
        // 153600 / 1024 = 150, the figure the speed label is expected to show.
        activity.onDataRate(153600);
        assertEquals("150KB/s", ((TextView) activity.findViewById(R.id.tvSpeed)).getText().toString());
        showPicture(activity);
        // first picture: thumbnail saved, sound on
        BellApplication bell = (BellApplication) app;
        // The thumbnail goes in a folder named from the GID through StringUtils.toFileName, as a
        // file named "0". await polls for it instead of asserting at once.
        File thumbnail = new File(bell.getThumbnailDir() + StringUtils.toFileName("GIDLIVE1"), "0");
        await(thumbnail::exists);
        assertNotNull(lastSent("startTracking"));

        // push-to-talk
        View talk = activity.findViewById(R.id.realplay_talk_btn);
        touch(talk, MotionEvent.ACTION_DOWN);
        await(() -> lastSent("startTalking") != null);
        // Confirms the talk start as the device would. SENT is cleared next, so the stop looked
        // for afterwards can only come from the release.
        activity.onTalkingResp(1);
        GlnkChannel.SENT.clear();
        touch(talk, MotionEvent.ACTION_UP);
        await(() -> lastSent("stopTalking") != null);
        // pressed again and released within 500 ms of that stop: talk does not open afterwards
        GlnkChannel.SENT.clear();
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        // One second of looper time gives any delayed start a chance to be sent before the test
        // asserts that none was.
        idle(1000);
        assertNull(lastSent("startTalking"));

        // snapshot into the image folder
        activity.findViewById(R.id.imagebtn_screenshot).performClick();
        // listFiles must yield exactly one file, so the image folder has to start empty in this
        // test.
        await(() -> new File(bell.getImageDir()).listFiles().length == 1);
        assertEquals(app.getString(R.string.DM_Pic_Saved), ShadowToast.getTextOfLatestToast());

        // recording: start asks for a key frame, stop writes the MP4
        activity.findViewById(R.id.imagebtn_video_recording).performClick();
        await(() -> lastSent("sendManuData") != null);
        // Sixteen frames, only the first a key frame, with real 75 ms sleeps. About 16 x 75 = 1200
        // ms pass, more than the one second below which VideoRecorder drops a recording.
        for (int i = 0; i <= 15; i++) {
            activity.onVideoData(frame(i == 0), 0, 0, i == 0);
            Thread.sleep(75);
        }
        activity.findViewById(R.id.imagebtn_video_recording).performClick();
        // The recording timer hiding marks the end of the stop. After that the MP4 is expected to
        // exist and be non-empty.
        await(() -> !activity.findViewById(R.id.recording_time_show).isShown());
        File[] videos = new File(bell.getVideoDir()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);

        // channel switch reconnects on channel 2
        activity.findViewById(R.id.imagebtn_channel1).performClick();
        idle(500);
        assertEquals(17, lastSent("start").args[2]);

        // full screen: landscape shows the full-screen bar, its back key asks for portrait again
        activity.findViewById(R.id.fullscreen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not turn the screen on a requested orientation. The test switches the
        // qualifiers and sends the configuration change itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(100);
        assertTrue(activity.findViewById(R.id.horizontal_operate_layout).isShown());
        ViewGroup.LayoutParams video = activity.findViewById(R.id.video_window0).getLayoutParams();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // In landscape the video window must cover the whole display, with width greater than
        // height. rl_layout must be gone here and has to show again once portrait returns.
        assertTrue(video.width == screen.widthPixels && video.height == screen.heightPixels && video.width > video.height);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_layout).getVisibility());
        activity.findViewById(R.id.btn_horizontal_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(activity.findViewById(R.id.rl_layout).isShown());

        // stream-mode popup: "low" goes to the device; once it answers, talk is refused in that mode
        showPicture(activity);
        activity.findViewById(R.id.ibt_switch_preview_mode).performClick();
        PreviewModePopup popup = field(activity, "previewModePopup");
        assertTrue(popup.isShowing());
        GlnkChannel.SENT.clear();
        ((ListView) ((ViewGroup) popup.getContentView()).getChildAt(0)).performItemClick(null, 1, 1);
        await(() -> lastSent("sendManuData") != null); // sent from an io thread
        GlnkChannel.Sent mode = lastSent("sendManuData");
        assertArrayEquals(PacketFactory.buildDevicePacket(1), (byte[]) mode.args[0]);
        TestState.awaitPendingAnswer(mode.listener);
        // The device's answer goes to the listener registered with that same send, once it is
        // waiting. When it is handled the popup closes and the new mode applies to the talk press
        // below.
        mode.listener.onIOCtrlByManu(new byte[]{1, 5, 4, 0});
        idle(100);
        assertFalse(popup.isShowing());
        touch(talk, MotionEvent.ACTION_DOWN);
        // The refusal is visible only as a toast, so the test polls until the latest toast text
        // equals key_talk_stream_limit.
        await(() -> app.getString(R.string.key_talk_stream_limit).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Default-password path: after the first picture the preview stops behind a warning dialog.
     * The device then answers status, capabilities and version, and the upgrade and
     * password-change screens are opened from the two dialogs.
     */
    @Test
    public void firstFrameQueriesDeviceAndWarnsOfDefaultPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBean bean = saveDevice("GIDLIVE2", 1);
        BellDatabase db = new BellDatabase(app);
        // The password is set to the default before the live view opens, so the check made on the
        // first picture sees it.
        db.updateDevicePassword(bean, "123456");
        db.close();
        PreviewActivity activity = openFromList(bean).get();
        idle(500);
        showPicture(activity);
        // the default password stops the preview and warns
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The warning is kept now because the upgrade dialog raised by the version answer later
        // becomes the latest dialog.
        CustomDialog warning = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontal_iv_video_bg_when_stop).getVisibility());
        // status, capabilities, then the version: a newer V/R part asks for the upgrade
        DeviceClient query = field(activity, "deviceQueryClient");
        TestState.awaitPendingAnswer(query);
        // The three answers go to the same query client in order. Each is followed by looper time
        // so its effect is applied before the next one arrives.
        query.onIOCtrlByManu(new byte[]{0, 0, 7, 0, 1});
        idle(100);
        query.onIOCtrlByManu(new byte[]{0, 0, 2, 0x40, 1, 0, 0, 0, 0, 0, 0});
        idle(100);
        // Arrays.copyOf pads the JSON with zero bytes up to 256 bytes.
        byte[] version = Arrays.copyOf("{\"AppCom\":\"100200300\",\"SolCom\":\"s\",\"ReleaseTime\":\"t\",\"HDVersion\":\"100300300\"}".getBytes(), 256);
        query.onIOCtrl(469, version);
        idle(100);
        DeviceBean stored = DeviceManager.getInstance().findDevice(app, "GIDLIVE2", 2);
        // The answers are checked by reading the device back from storage. All three flags must be
        // set, and the version is stored as AppCom and HDVersion joined by a comma.
        assertTrue(stored.isMidFlag() && stored.isHighFlag() && stored.isValidation());
        assertEquals("100200300,100300300", stored.getVersion());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceUpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The earlier warning's yes leads to DoorPasswordActivity, whose old-password field must
        // be prefilled with the stored password and disabled.
        warning.findViewById(R.id.yes).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoorPasswordActivity.class.getName(), next.getComponent().getClassName());
        TextView old = Robolectric.buildActivity(DoorPasswordActivity.class, next).setup().get().findViewById(R.id.et_input_old_pass);
        assertTrue("123456".equals(old.getText().toString()) && !old.isEnabled());
    }

    /** An H.264 access unit in Annex B: SPS, PPS and slice on a key frame, a slice otherwise. */
    static byte[] frame(boolean key) {
        // A key frame is 13 + 8 + 9 = 30 bytes, with the PPS copied at offset 13 and the slice at
        // 21. A non-key frame is only the 9-byte slice, whose fifth byte is the one value that
        // depends on key.
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x02, (byte) 0x80, (byte) 0xbf, (byte) 0xe5};
        byte[] pps = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        byte[] slice = {0, 0, 0, 1, (byte) (key ? 0x65 : 0x41), (byte) 0x88, (byte) 0x84, 0x00, 0x33};
        if (!key) return slice;
        byte[] all = new byte[sps.length + pps.length + slice.length];
        System.arraycopy(sps, 0, all, 0, sps.length);
        System.arraycopy(pps, 0, all, sps.length, pps.length);
        System.arraycopy(slice, 0, all, sps.length + pps.length, slice.length);
        return all;
    }
}
