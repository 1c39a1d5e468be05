/*
 * Tests the incoming-call path: alarm sends an AlarmMessage through PushManager.onAlarmMessage and
 * returns the activity it started, or null when none was. row polls BellDatabase's call log
 * because an io thread writes it. notifications counts posted notifications. The tests set the
 * static flags DeviceState.isLiveVisible and curIsPlaying themselves, so each starts in a known
 * state. They cover accepting, refusing, the ring time-out, only type 14 ringing, and vibration
 * tied to the ring screen's life.
 */
package com.taltalia.bell.live;

import static com.taltalia.bell.live.LiveViewTest.idle;
import static com.taltalia.bell.TestState.lastSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.sydefen.service.AlarmMessage;
import com.taltalia.bell.AppStartTest;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.broadcast.NotificationReceiver;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.push.PushManager;

import glnk.client.GlnkChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J11: an alarm rings CallinActivity; accept opens the live view, refuse and time-out are logged. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Channel "0" is fixed; the alarm time string is the key row later looks up in the call log.
     */
    private static Intent alarm(String gid, String type, String time) {
        Application app = RuntimeEnvironment.getApplication();
        AlarmMessage message = new AlarmMessage();
        message.setGid(gid);
        message.setChannelId("0");
        message.setTypeCode(type);
        message.setAlarmTime(time);
        PushManager.getInstance().onAlarmMessage(app, 1, message);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The call-log row of the alarm time once the io thread has written it (waits for the accept time). */
    private static AlarmBean row(String time, boolean answered) throws InterruptedException {
        // Up to 100 rounds, each idling the looper, reading the log with a new BellDatabase and
        // sleeping 20 ms, so at least 2 s of real time before the AssertionError. With answered
        // set, the row must also have an accept-or-refuse time above 0.
        for (int i = 0; i < 100; i++) {
            idle(10);
            BellDatabase db = new BellDatabase(RuntimeEnvironment.getApplication());
            for (AlarmBean bean : db.loadCallLogs()) {
                if (bean.getDate().equals(time) && (!answered || bean.getAcceptOrRefuseTime() > 0)) return bean;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no call-log row " + time);
    }

    private static int notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void alarmRingsAndAcceptOpensLiveView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveViewTest.saveDevice("GIDCALL1", 1);
        // An open screen makes the alarm ring directly; the LoadingActivity path below covers the
        // start with no screen.
        Robolectric.buildActivity(AboutActivity.class).setup(); // a screen is open
        Intent ring = alarm("GIDCALL1", "14", "20261216030000");
        AlarmBean row = row("20261216030000", false);
        assertEquals(1, row.getIsCallIn());
        // Before any answer the row is already marked as a call-in and as refused, and one
        // notification is posted.
        assertEquals(1, row.getIsRefuse());
        assertEquals(1, notifications());

        // the notification's tap reaches NotificationReceiver, which opens the live view
        Intent tap = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()
                .get(0).contentIntent).getSavedIntent();
        new NotificationReceiver().onReceive(app, tap);
        Intent live = shadowOf(app).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, live).setup().get();
        assertEquals("Front door", ((TextView) preview.findViewById(R.id.tv_app_title_text)).getText().toString());
        preview.finish();

        assertEquals(CallinActivity.class.getName(), ring.getComponent().getClassName());
        CallinActivity callin = Robolectric.buildActivity(CallinActivity.class, ring).setup().get();
        assertEquals("Front door", ((TextView) callin.findViewById(R.id.tv_dev_incall)).getText().toString());
        assertFalse(DeviceState.isLiveVisible);
        callin.findViewById(R.id.iv_btn_accept).performClick();
        Intent accepted = shadowOf(callin).getNextStartedActivity();
        // Accepting clears the refusal. Idling 31,000 ms, past the 30,000 ms ring time-out used
        // below, shows the timer does not mark it refused again after the answer.
        assertEquals(0, row("20261216030000", true).getIsRefuse());
        idle(31000); // no refusal after the answer
        assertEquals(0, row("20261216030000", true).getIsRefuse());

        // curIsPlaying is reset and SENT cleared so the last start call can only come from the
        // live view the accept opened.
        DeviceState.curIsPlaying = false;
        GlnkChannel.SENT.clear();
        Robolectric.buildActivity(PreviewActivity.class, accepted).setup();
        idle(500);
        assertEquals("GIDCALL1", lastSent("start").gid);
    }

    @Test
    public void refuseAndTimeoutAreLoggedAndOnlyTypeFourteenRings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveViewTest.saveDevice("GIDCALL2", 1);
        Robolectric.buildActivity(AboutActivity.class).setup();

        DeviceState.isLiveVisible = false;
        // A type "2" alarm starts no activity but is still logged, with isCallIn 0.
        assertNull(alarm("GIDCALL2", "2", "20261216031000"));
        assertEquals(0, row("20261216031000", false).getIsCallIn());
        assertFalse(DeviceState.isLiveVisible);

        // LoadingActivity forwards an alarm (the app's start when no screen is open)
        Intent ring = alarm("GIDCALL2", "14", "20261216032000");
        Activity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(app, LoadingActivity.class).putExtras(ring)).setup().get();
        ring = AppStartTest.awaitNextActivity(loading);
        // An alarm forwarded through LoadingActivity posts no notification.
        assertEquals(0, notifications());
        CallinActivity callin = Robolectric.buildActivity(CallinActivity.class, ring).setup().get();
        callin.findViewById(R.id.iv_btn_refuse).performClick();
        assertTrue(callin.isFinishing());
        assertEquals(1, row("20261216032000", true).getIsRefuse());

        // a ring screen that had nothing to ring for closes at once, its timer with it
        Intent unrung = alarm("GIDCALL2", "14", "20261216034000");
        DeviceState.isLiveVisible = false;
        Robolectric.buildActivity(CallinActivity.class, unrung).setup().destroy();
        ring = alarm("GIDCALL2", "14", "20261216033000");
        callin = Robolectric.buildActivity(CallinActivity.class, ring).setup().get();
        idle(30000);
        assertTrue(callin.isFinishing());
        assertEquals(1, row("20261216033000", true).getIsRefuse());
        // Both rings are logged. The 033000 row is marked refused by its own 30,000 ms time-out,
        // while the 034000 row, whose screen was destroyed, keeps an accept-or-refuse time of 0.
        assertEquals(0, row("20261216034000", false).getAcceptOrRefuseTime());
    }

    @Test
    public void ringStartsOnlyWithAnAlarmAndStopsWhenTheScreenIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveViewTest.saveDevice("GIDCALL3", 1);
        Robolectric.buildActivity(AboutActivity.class).setup();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        DeviceState.isLiveVisible = true;
        // With isLiveVisible true and no alarm in the intent, CallinActivity finishes during setup
        // without vibrating.
        assertTrue(Robolectric.buildActivity(CallinActivity.class, new Intent(app, CallinActivity.class)).setup().get().isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        ActivityController<CallinActivity> ringing =
                Robolectric.buildActivity(CallinActivity.class, alarm("GIDCALL3", "14", "20261216035000")).setup();
        // An alarm intent starts the vibration, and destroying the screen stops it even though no
        // button was pressed.
        assertTrue(shadowOf(vibrator).isVibrating());
        ringing.destroy(); // by the system, not by a button
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
