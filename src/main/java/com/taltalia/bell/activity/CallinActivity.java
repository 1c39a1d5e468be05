/*
 * Shows a full-screen incoming-call alert for a doorbell alarm that arrives as an AlarmMessageInfo
 * parcel in the launching intent. It rings and vibrates according to the ringer mode and
 * ConfigPreferences, then waits for one of four outcomes: accept, refuse, a 30-second timeout, or
 * an AlarmAcceptedEvent from EventBus. Accepting hands the same alarm to PreviewActivity, and
 * every other outcome is recorded as refused. Each exit path stops the alerts, cancels the
 * timeout, unregisters from EventBus at most once, and writes the result to the call log in
 * BellDatabase.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.PushManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.pair.AlarmAcceptedEvent;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.core.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// desc   : 来电
public class CallinActivity extends BaseActivity implements View.OnClickListener {

    private TextView deviceNameView;
    private ImageView refuseButton;
    private ImageView acceptButton;
    /**
     * Created while the activity is constructed, so it posts to the main looper; the timeout
     * therefore runs on the UI thread, where it can finish the activity.
     */
    private final Handler handler = new Handler();
    private Runnable timeoutTask;
    private AlarmMessageInfo alarmInfo;
    private Vibrator vibrator;
    private MediaPlayer ringPlayer;
    /**
     * Guards EventBus unregistration, which can be reached from refuse, accept, the redirect to
     * MainTabActivity and onDestroy, so the actual unregister happens only on the first of these.
     */
    private boolean unregistered;
    /**
     * Taken from the alarm's flag; when true, a refusal or timeout also sends the whole task to
     * the background instead of only closing this screen.
     */
    private boolean keepInBackground;
    private String deviceName;
    private int channelIndex;
    private String groupId;
    private String alarmId;
    private String displayName;
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFitsWindows(false);
        setStatusBarDarkFont(false);
        Logger.info("onCreate");
        // These flags let the call screen wake the device and appear over the lock screen without
        // the user unlocking it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_inboundcall);
        initViews();
        initData();
        initListeners();
        // initListeners has already called finish() when the intent carries no alarm; returning
        // here keeps the ringtone and timeout from starting for a screen that is closing.
        if (alarmInfo == null) {
            return;
        }
        startAlertIfNeeded();
        startAnswerTimeout();
        saveCurrentGroupId();
    }

    @Override
    protected void initViews() {
        deviceNameView = findViewById(R.id.tv_dev_incall);
        refuseButton = findViewById(R.id.iv_btn_refuse);
        acceptButton = findViewById(R.id.iv_btn_accept);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The extra key must match the one this class passes on to PreviewActivity.
        alarmInfo = getIntent().getParcelableExtra("intent_alarm_message_info");
        if (alarmInfo == null) {
            finish();
            return;
        }
        keepInBackground = alarmInfo.getAlarmFlag();
        deviceName = alarmInfo.getDeviceName();
        groupId = alarmInfo.getGid();
        alarmId = alarmInfo.getAlarmTime();
        channelIndex = alarmInfo.getChannel();
        // For example, device "Door" on channel 1 gives "Door(1)".
        displayName = deviceName + "(" + channelIndex + ")";
        deviceNameView.setText(deviceName);
        deviceBean = DeviceManager.getInstance().findDevice(this, groupId, 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_refuse:
                refuseCall();
                break;
            case R.id.iv_btn_accept:
                // Stopping the ring, vibration and timeout before leaving ensures the timeout
                // cannot later report a refusal for a call that was accepted.
                unregisterEvents();
                stopAlerts();
                handler.removeCallbacks(timeoutTask);
                reportCallResult(0);
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("intent_alarm_message_info", alarmInfo);
                Logger.info("mChannels ==> CallinActivity " + channelIndex);
                startActivity(intent);
                finish();
                break;
        }
    }

    // Treats the call as refused when it is not answered within 30 seconds
    private void startAnswerTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                stopAlerts();
                reportCallResult(1);
                if (keepInBackground) {
                    moveTaskToBack(true);
                }
                finish();
            }
        };
        handler.postDelayed(timeoutTask, 30000L);
    }

    private void startAlertIfNeeded() {
        // The shared flag is consumed, set back to false, so only one call screen alerts for it;
        // when it is already false the alarm is dropped and the main tab screen opens instead.
        if (DeviceState.isLiveVisible) {
            DeviceState.isLiveVisible = false;
            saveCurrentGroupId();
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Silent mode suppresses vibration only; ringing depends solely on the isDisabled
            // preference.
            boolean isSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            if (!ConfigPreferences.getInstance(this).isDisabled()) {
                startRingtone();
            }
            if (ConfigPreferences.getInstance(this).isEnabled() && !isSilent) {
                startVibration();
            }
        } else {
            unregisterEvents();
            finish();
            // The redirect is started after finish(), so this screen leaves the back stack.
            startActivity(new Intent(this, MainTabActivity.class));
        }
    }

    private void refuseCall() {
        unregisterEvents();
        stopAlerts();
        // Refusing before 30 seconds cancels the pending timeout, which would otherwise report a
        // second refusal.
        handler.removeCallbacks(timeoutTask);
        reportCallResult(1);
        if (keepInBackground) {
            moveTaskToBack(true);
        }
        finish();
    }

    // result: 0 = accepted, 1 = refused
    public void reportCallResult(int result) {
        // A new database instance per report; handleAlarm or onError closes it once the lookup
        // yields a record or fails.
        final BellDatabase database = new BellDatabase(this);
        // The alarm time is the key for looking up the stored record; the database is closed once
        // a record arrives or the lookup fails.
        PushManager.getInstance().findCallLog(database, alarmInfo.getAlarmTime()).subscribe(new Observer<AlarmBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // no-ops
            }

            @Override
            public void onNext(AlarmBean alarmBean) {
                handleAlarm(alarmBean);
            }

            @Override
            public void onError(Throwable e) {
                Logger.logThrowable(e);
                database.close();
            }

            @Override
            public void onComplete() {
                // no-ops
            }

            public void handleAlarm(AlarmBean alarmBean) {
                int alarmKey = alarmBean.getAlarmId();
                // Only an accepted call clears the refuse flag; for result 1 this branch is
                // skipped and just the timestamp below is written.
                if (result == 0) {
                    database.updateCallLogRefuse(alarmKey, 0);
                    Logger.info("ACCEPT time ==> " + System.currentTimeMillis());
                }
                // Runs for both results, so the stored time marks when the call was answered or
                // dismissed.
                database.updateCallLogAcceptTime(alarmKey, System.currentTimeMillis());
                Logger.info("REFUSE time ==> " + System.currentTimeMillis());
                database.close();
            }
        });
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrator patterns start with an off duration: wait 100 ms, vibrate 1000 ms, wait 100 ms,
        // vibrate 1000 ms.
        long[] pattern = {100, 1000, 100, 1000};
        // Repeat index 2 loops the last wait/vibrate pair until stopAlerts cancels it.
        vibrator.vibrate(pattern, 2);
    }

    private void startRingtone() {
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringPlayer = new MediaPlayer();
            ringPlayer.setDataSource(this, alert);
            // The ring stream follows the phone's ringtone volume, and looping keeps it playing
            // until stopAlerts.
            ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringPlayer.setLooping(true);
            ringPlayer.prepare();
            ringPlayer.start();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys makes leaving the screen count as a refusal instead of leaving the
        // call pending.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            refuseCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void stopAlerts() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            // Clearing the reference makes later calls from other exit paths skip the already
            // released player.
            ringPlayer = null;
        }
    }

    private void saveCurrentGroupId() {
        Logger.info("saveCurrentUid() mGid == " + groupId);
        // Publishes the alarm's group id through shared static state for other screens to read.
        DeviceState.curDeviceName = groupId;
    }

    @Override
    protected void onDestroy() {
        // Covers exits that bypass the buttons and timeout, such as the system destroying the
        // screen, so no ring, vibration or pending timeout outlives it.
        unregisterEvents();
        stopAlerts();
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because it shows a toast and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(AlarmAcceptedEvent event) {
        if (event != null) {
            showToastById(R.string.DM_Ring_Alert_Accepted);
            // When the alarm is reported accepted elsewhere, this screen closes through the
            // refusal path and records result 1 for its own call log entry.
            refuseCall();
        }
    }

    private void unregisterEvents() {
        if (!unregistered) {
            unregistered = true;
            EventBus.getDefault().unregister(this);
        }
    }
}
