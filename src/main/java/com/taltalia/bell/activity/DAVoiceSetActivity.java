/*
 * Sends the target Wi-Fi name and a derived password to a device as a tone sequence, then waits
 * for the device to come online and opens the next setup screen. initListeners reads the
 * DeviceAddInfo extra and calls setVoiceConfig(true), which starts playback, a 150-second
 * countdown and a LAN search together; setVoiceConfig(false) stops all three. Completion is
 * detected in three ways: the LAN search finding the device uid, countdown ticks polling the
 * channel state, or event-bus status events while the phone is off the target network. The last
 * two post message 0 to VoiceSetHandler, which moves on only while the network is available.
 * Network-availability callbacks decide between LAN search and event-bus subscription.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.entity.pair.DeviceStatusEvent;
import com.taltalia.bell.utils.VolumeObserver;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.widget.FontButton;
import com.taltalia.core.util.CountDownHelper;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.TaskScheduler;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class DAVoiceSetActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.bt_next)
    FontButton btNext;
    private DeviceAddInfo deviceInfo;
    private CountDownHelper countDownTimer;
    /**
     * Set only when the countdown reaches zero; bt_next restarts configuration only while this is
     * true, and setCountDown(true) clears it again.
     */
    private boolean canRetry = false;
    /**
     * Mirrors the last switch passed to setVoiceConfig, which logs when the same value arrives
     * twice.
     */
    private boolean voiceConfigOn = false;
    /**
     * True while the phone is on the device's target SSID; completion then comes from the LAN
     * search and bus events are ignored, otherwise bus events decide.
     */
    private boolean localSearch = true;
    private boolean netAvailable = true;
    /**
     * Keeps EventBus register and unregister paired, so each happens once per change of state.
     */
    private boolean deviceRegistered = false;
    @BindView(R.id.tv_volume_hint)
    TextView tvVolumeHint;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    private LanSearchIndep lanSearcher = null;
    private VolumeObserver volumeController;
    /**
     * Values for voiceState; updateStatus uses them to pick which status text to append.
     */
    private final int stateSending = 0;
    private final int stateWaitOnline = 1;
    private final int stateFailed = 2;
    /**
     * Status text builds up across updateStatus calls and only a refresh call clears it, so the
     * waiting and failed texts appear after the sending text.
     */
    private StringBuilder statusBuilder = new StringBuilder();
    private VoicePlayer voicePlayer;
    private int voiceState = -1;
    /**
     * Message 0 on this handler means the device was seen online.
     */
    private VoiceSetHandler handler = new VoiceSetHandler(this);

    static {
        // Runs once when the class loads, so the native library and the string hook are in place
        // before playVoice first uses DataEncoder.
        System.loadLibrary("voiceRecog");

        // Both directions use UTF-8 and fall back to the platform default charset only if UTF-8 is
        // reported unsupported.
        DataEncoder.setStringEncoder(new StringEncoder() {

            @Override
            public String bytes2String(byte[] data, int offset, int length) {
                String result = null;
                try {
                    result = new String(data, offset, length, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (result == null) {
                    result = new String(data, offset, length);
                }

                return result;
            }

            @Override
            public byte[] string2Bytes(String str) {

                byte[] res = null;
                try {
                    res = str.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (res == null) {
                    res = str.getBytes();// 使用默认平台编码格式
                }

                return res;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_da_voice_set;
    }

    @Override
    protected void initViews() {
        // Shows the full countdown before the first tick; 150 matches the total set in
        // setCountDown.
        btNext.setText(String.valueOf(150));

    }

    @Override
    protected void initData() {
        NetworkUtils.startMonitoring(this, this::handleNetAvailable);
        volumeController = new VolumeObserver(this);
        volumeController.setListener(this::onVolumeChanged);
        int current = volumeController.getCurrentVolume();
        int max = volumeController.getMaxVolume();
        Logger.info("currentVolume: " + current + "  maxVolume: " + max);
        // Hint shows while the volume is below half of max: with max 15, current 7 gives 14 < 15
        // (visible), current 8 gives 16 >= 15 (hidden).
        tvVolumeHint.setVisibility(current * 2 >= max ? View.INVISIBLE : View.VISIBLE);
        volumeController.register();
    }

    /**
     * Does nothing when the network drops, apart from clearing netAvailable, which also stops
     * VoiceSetHandler from moving on. When the network returns, it rechecks the SSID: on the
     * target network it runs the LAN search and drops the bus subscription; otherwise it stops the
     * search and subscribes after TaskScheduler.delay(3, ...).
     */
    private void handleNetAvailable(boolean available) {
        Logger.info("net available: " + available);
        netAvailable = available;
        if (netAvailable) {
            localSearch = isSameWifi();
            Logger.info("isLocalSearch: " + localSearch);
            setDeviceSearch(localSearch);
            if (localSearch) {
                setDeviceRegistered(false);
            } else {
                TaskScheduler.delay(3, this::subscribeDeviceStatus);
            }
        }
    }

    /**
     * Only subscribes to DeviceStatusEvent on the event bus, unless the screen is already gone.
     */
    private void subscribeDeviceStatus() {
        if (isActivityGone()) {
            return;
        }
        setDeviceRegistered(true);
    }

    private void onVolumeChanged(int volume) {
        int max = volumeController.getMaxVolume();
        Logger.info("onVolumeChanged current: " + volume + "  max: " + max);
        tvVolumeHint.setVisibility(volume * 2 >= max ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        // Without this extra the screen finishes before any sending, timer or search is started.
        deviceInfo = getIntent().getParcelableExtra("device_add_info");
        if (deviceInfo == null) {
            finish();
            return;
        }
        // Registers the uid with the SDK before sending; the countdown repeats this with 75
        // seconds left when the phone is off the target network.
        SdkManager.getInstance().addGid(deviceInfo.getUid());
        setVoiceConfig(true);
    }

    @OnClick({R.id.bt_next, R.id.iv_left, R.id.iv_right})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (canRetry) {
                    setVoiceConfig(true);
                }
                break;
            case R.id.iv_left:
            case R.id.iv_right:
                showCancelDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown unsubscribes from the bus, then stops the tones, countdown and search, then the
        // network and volume monitoring.
        super.onDestroy();
        setDeviceRegistered(false);
        setVoiceConfig(false);
        NetworkUtils.stopMonitoring(this);
        volumeController.unregister();
    }

    /**
     * Each switch-on clears the status, restarts playback from a new payload and restarts the
     * countdown from 150; switch-off stops playback, the timer and the LAN search.
     */
    private void setVoiceConfig(boolean switchOn) {
        Logger.info("voiceConfigSwitch: " + switchOn);
        if (voiceConfigOn == switchOn) {
            Logger.info("deny: " + switchOn);
        }
        voiceConfigOn = switchOn;
        if (switchOn) {
            voiceState = stateSending;
            updateStatus(true, voiceState);
            String ssid = deviceInfo.getTargetName();
            // Password payload is the last four characters of the uid followed by the Wi-Fi
            // password, e.g. uid ending "A1B2" and password "abc" gives "A1B2abc"; a uid shorter
            // than four characters throws here.
            String pwd = deviceInfo.getUid().substring(deviceInfo.getUid().length() - 4) + deviceInfo.getTargetPassword();
            Logger.info("send data : " + ssid);
            playVoice(ssid, pwd);
        } else {
            stopVoice();
        }
        setCountDown(switchOn);
        setDeviceSearch(switchOn);
    }

    private void setDeviceRegistered(boolean switchOn) {
        Logger.info("deviceRegisterSwitch: " + switchOn);
        if (switchOn && !deviceRegistered) {
            deviceRegistered = true;
            EventBus.getDefault().register(this);
        }
        if (!switchOn && deviceRegistered) {
            deviceRegistered = false;
            EventBus.getDefault().unregister(this);
        }
    }

    private void setDeviceSearch(boolean switchOn) {
        Logger.info("deviceSearchSwitch: " + switchOn);
        // Creates at most one searcher; a second switch-on while one exists leaves it running.
        if (switchOn && lanSearcher == null) {
            lanSearcher = new LanSearchIndep(this, new OnLanSearchListener() {

                @Override
                public void onSearched(String gid, String addr) {
                    Logger.info("onSearched: " + gid + " : " + addr);
                    // A matching uid stops the tones, appends the waiting-online text on the UI
                    // thread and releases the searcher; it does not leave the screen itself.
                    if (gid.equals(deviceInfo.getUid())) {
                        stopVoice();
                        voiceState = stateWaitOnline;
                        runOnUiThread(this::refreshStatus);
                        lanSearcher.release();
                        lanSearcher = null;
                    }
                }

                private void refreshStatus() {
                    updateStatus(false, voiceState);
                }

                @Override
                public void onSearchFinish() {
                    Logger.info("onSearchFinish");
                    // Restarts after each pass, so the search keeps going until the device is
                    // found or setDeviceSearch(false) releases it.
                    lanSearcher.start();
                }

                @Override
                public void onSearched2(String D_gid, String dev_name) {
                }

            });
            lanSearcher.start();
        }
        if (!switchOn) {
            if (lanSearcher != null) {
                lanSearcher.release();
                lanSearcher = null;
            }
        }
    }

    private void setCountDown(boolean switchOn) {
        Logger.info("countDownSwitch: " + switchOn);
        if (switchOn) {
            canRetry = false;
            if (null == countDownTimer) {
                countDownTimer = new CountDownHelper();
            }

            // 设置配网未成功之前的时间
            countDownTimer.setTotalSeconds(150);
            countDownTimer.setListener(new CountDownHelper.CountdownListener() {
                @Override
                public void onTick(int sec) {
                    // btNext becomes null once the view binding is cleared; the timer then stops
                    // itself.
                    if (null == btNext) {
                        setCountDown(false);
                        return;
                    }

                    // Only the 75-second tick does anything here, and only when the network is up
                    // and the phone is not on the target SSID.
                    if (netAvailable && sec <= 75 && sec % 5 == 0 && !isSameWifi()) {
                        if (sec == 75) {
                            SdkManager.getInstance().addGid(deviceInfo.getUid());
                        }
                    }

                    // Over the last 74 seconds each tick polls the channel state; state 2 or 3
                    // stops the timer and posts message 0.
                    if (sec < 75) {
                        int deviceState = DeviceState.getChannelState(deviceInfo.getUid());
                        Logger.info("device state:" + deviceState);
                        if ((deviceState == 3) ||
                                (deviceState == 2)) {
                            countDownTimer.release();
                            handler.sendEmptyMessage(0);
                        }
                    }

                    if (sec > 0) {
                        btNext.setText(String.valueOf(sec));
                    } else {
                        btNext.setText(R.string.key_retry);
                        canRetry = true;
                        setVoiceConfig(false);
                        voiceState = stateFailed;
                        updateStatus(false, voiceState);
                    }

                }

                @Override
                public void onFinish() {
                }

            });
            countDownTimer.start();
        } else {
            if (countDownTimer != null) {
                countDownTimer.release();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChange(DeviceStatusEvent ds) {   // 在ui线程执行
        String gid = ds.getDeviceId();
        int state = ds.getStatus();
        Logger.info("gid: " + gid + ", status: " + state);
        if (localSearch) {
            // events are ignored while the device is searched on the local network
        } else {
            if (gid.equals(deviceInfo.getUid())) {
                if (NetworkUtils.getCurrentSsid().equals(deviceInfo.getTargetName())) {
                    if (state == 3 || state == 1) {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    if (state > 0) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * The player is created lazily; the SSID and payload password are encoded to an int sequence
     * and passed to play with 999 and 2000.
     */
    public void playVoice(String ssid, String psw) {
        Logger.info("voicePlay");
        if (null == voicePlayer) {
            initVoicePlayer();
        }
        int[] sound = DataEncoder.encodeSSIDWiFi(ssid, psw);
        voicePlayer.play(sound, 999, 2000);
    }

    public void stopVoice() {
        Logger.info("voiceStop");
        // The player is dropped after stopping, so the next playVoice builds a fresh one with the
        // same frequencies.
        if (null != voicePlayer && !voicePlayer.isStopped()) {
            voicePlayer.stop();
            voicePlayer = null;
        }
    }

    private void initVoicePlayer() {
        // Nineteen frequencies in steps of 150: i = 0 gives 4000, i = 18 gives 4000 + 2700 = 6700.
        int freqs[] = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = 4000 + 150 * i;
        }

        voicePlayer = new VoicePlayer();
        voicePlayer.setFreqs(freqs);
    }

    /**
     * Used by both header icons and the back button; confirming stops the configuration and goes
     * to the main tab, and cancelling only closes the dialog.
     */
    private void showCancelDialog() {
        CustomDialog dialog = new CustomDialog(currentActivity);
        dialog.setMessageText(getString(R.string.key_device_add_cancel));
        dialog.setPositiveButton(getString(R.string.CL_OK), () -> onCancelConfirmed(dialog));
        dialog.setNegativeButton(getString(R.string.CL_Cancel), dialog::dismiss);
        dialog.show();
    }

    private void onCancelConfirmed(CustomDialog dialog) {
        dialog.dismiss();
        setVoiceConfig(false);
        gotoMainTab();
    }

    private boolean isSameWifi() {
        return deviceInfo.getTargetName().equals(NetworkUtils.getCurrentSsid());
    }

    /**
     * When refresh is true the text is cleared first. The failed state also sets the retry label,
     * and an unknown state appends nothing but still rewrites the view.
     */
    public void updateStatus(boolean refresh, int state) {
        if (refresh) {
            statusBuilder.delete(0, statusBuilder.length());
        }
        switch (state) {
            case stateSending:
                statusBuilder.append(getString(R.string.key_device_config_status_send_data));
                break;
            case stateWaitOnline:
                statusBuilder.append("\n")
                        .append(getString(R.string.key_device_add_wait_device_online));
                break;
            case stateFailed:
                statusBuilder.append("  ").append(getString(R.string.key_fail));
                btNext.setText(R.string.key_retry);
                break;
            default:
                break;
        }
        tvStatus.setText(statusBuilder.toString());
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive; it
     * is created during field setup and handles messages on that thread's looper.
     */
    private static class VoiceSetHandler extends Handler {
        private final WeakReference<DAVoiceSetActivity> activityRef;

        private VoiceSetHandler(DAVoiceSetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DAVoiceSetActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Passes the same DeviceAddInfo on with the new-device and voice-set flags, then
            // finishes so back does not return here.
            if (msg.what == 0 && activity.netAvailable) {
                Intent intent = new Intent(activity, AfterWifiConfigDeviceAddActivity.class);
                intent.putExtra("device_add_info", activity.deviceInfo);
                intent.putExtra("intent_is_new_device", true);
                intent.putExtra("is_voice_set_device", true);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
